/*
 * Builds a fragment view from a base frame, a toolbar layout and a subclass content view, then
 * binds the toolbar and title view once the activity exists. onCreateView creates the frame, and
 * createToolbarLayout appends the result of createContentView to the toolbar layout.
 * isToolbarOverlay decides whether that layout gets a top margin as tall as the status bar. The
 * title setters need toolbar and titleView, which are null until onActivityCreated runs.
 */
package com.melnodex.games.aiword.ui.base;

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

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.utils.DisplayUtils;

public class ToolbarFragment extends BaseViewFragment {
    protected Toolbar toolbar;
    protected TextView titleView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is non-null here because onCreateView has returned container; a layout
        // without R.id.toolbar leaves toolbar null.
        toolbar = getView().findViewById(R.id.toolbar);
        if (toolbar != null) {
            // 清空Toolbar自带的标题
            toolbar.setTitle("");
        }
        // This is null when the layout has no R.id.tv_title, and the title setters then throw a
        // NullPointerException.
        titleView = getView().findViewById(R.id.tv_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container argument is replaced by a new frame inflated without a parent, so this
        // frame is always the view returned, and the layout's root must be a FrameLayout for the
        // cast.
        container = (FrameLayout) inflater.inflate(R.layout.fragment_base_view, null);
        View v = createToolbarLayout(inflater, container, savedInstanceState);
        if (isToolbarOverlay()) {
            int statusBarHeight = DisplayUtils.getStatusBarHeight(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            // 留出状态栏的高度
            params.topMargin = statusBarHeight;
            container.addView(v, params);
        } else {
            container.addView(v);
        }
        return container;
    }

    /**
     * 创建ToolbarLayout
     */
    public View createToolbarLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_base_toolbar, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Subclasses must override createContentView, because its result goes to addView, which
        // does not accept a null child.
        View view = createContentView(inflater, container, savedInstanceState);
        // Appended after whatever the toolbar layout already holds, with MATCH_PARENT in both
        // directions.
        layout.addView(view, params);
        return layout;
    }

    /**
     * 设置标题
     */
    protected void setTitleRes(int resId) {
        // Clears the Toolbar's own title so that only titleView shows text.
        toolbar.setTitle("");
        titleView.setText(resId);
    }

    protected void setTitleText(String title) {
        toolbar.setTitle("");
        titleView.setText(title);
    }

    /**
     * 用于子类重写创建Fragment的内容, 返回的View会添加到内容显示区域中.
     *
     * @return Fragment布局
     */
    @Override
    public View createContentView(LayoutInflater inflater,
                                ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    /**
     * 是否为内容留出状态栏高度的顶部边距
     */
    public boolean isToolbarOverlay() {
        return false;
    }

    /**
     * Sets the Toolbar's own title, which onActivityCreated cleared and which setTitleRes and
     * setTitleText also clear.
     */
    public void setToolbarTitleRes(int resId) {
        toolbar.setTitle(resId);
    }

    public void setToolbarTitle(CharSequence title) {
        toolbar.setTitle(title);
    }

    public void setTitleTextSize(float sizeSp){
        // sizeSp is taken as scaled pixels.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
    }
}
