/*
 * Builds a fragment layout with a toolbar, puts it into the shared FrameLayout root and exposes
 * title setters. onCreateView inflates the root and gets the toolbar layout from
 * createToolbarLayout, which appends the subclass's content view; it can also push that layout
 * below the status bar. onActivityCreated then looks up toolbar and tv_title in the built view and
 * clears the toolbar's own title, so text goes through the separate title view.
 */
package com.melnodex.child.games.babysong.ui.base;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.melnodex.child.games.babysong.R;
import app.display.DensityUtils;

public class ToolbarFragment extends BaseStateFragment {

    protected Toolbar toolbar;
    protected TextView titleView;

    /**
     * 创建包含标题栏的布局，并把子类的内容视图加入其中
     *
     */
    public View createToolbarLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_base_toolbar, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Appended after the layout's own children, so the content comes after the toolbar; here
        // the content view goes into this layout rather than straight into rootLayout.
        View contentView = createContentView(inflater, container, savedInstanceState);
        linearLayout.addView(contentView, layoutParams);
        return linearLayout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toolbar = getView().findViewById(R.id.toolbar);
        if (null != toolbar) {
            // Only toolbar is null-checked; titleView is assigned whatever the lookup returns.
            toolbar.setTitle("");
        }
        titleView = getView().findViewById(R.id.tv_title);
    }

    /**
     * toolbar and titleView come from onActivityCreated; calling this before onActivityCreated, or with a layout that lacks
     * them, throws.
     */
    protected void setTitleRes(int titleResId) {
        toolbar.setTitle("");
        titleView.setText(titleResId);
    }

    protected void setTitleText(String title) {
        toolbar.setTitle("");
        titleView.setText(title);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, unlike the base onCreateView, so it does not use container's layout
        // params.
        rootLayout = (FrameLayout) inflater.inflate(R.layout.fragment_base_view, null);
        View toolbarLayout = createToolbarLayout(inflater, container, savedInstanceState);

        if (usesStatusBarInset()) {
            // 启用状态栏视图处理
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
                    (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            // Offsets the whole toolbar layout by the status bar height when usesStatusBarInset
            // returns true.
            layoutParams.topMargin = DensityUtils.getStatusBarHeight(getContext());
            rootLayout.addView(toolbarLayout, layoutParams);
        } else {
            rootLayout.addView(toolbarLayout);
        }
        return rootLayout;
    }


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    public void setToolbarTitleRes(int resId) {
        // Sets the toolbar's own title, unlike setTitleRes, which clears it and writes to
        // titleView.
        toolbar.setTitle(resId);
    }

    public void setToolbarTitleText(CharSequence text) {
        toolbar.setTitle(text);
    }

    public void setTitleTextSize(float sizeSp) {
        // sizeSp is in scaled pixels.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }

    // 是否在布局顶部留出状态栏高度
    public boolean usesStatusBarInset() {
        return false;
    }
}
