/*
 * Wraps each layout an activity sets inside a shared toolbar shell. setContentView inflates the
 * shell, puts the requested layout in its content frame, hands the shell to the parent class, and
 * wires the back and right controls to overridable hooks. The view fields stay null until that
 * call, so the other methods here must follow it.
 */
package com.melnodex.games.aiword.ui.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.games.aiword.R;

/**
 * 带统一Toolbar样式的Activity基类
 */
public class ToolbarActivity extends BaseActivity {

    protected ImageView backButton;
    protected TextView titleView;
    // 右侧按钮
    protected ImageView rightButton;
    protected FrameLayout contentContainer;
    /**
     * Host for views added by addRightView and addRightViewWithParams.
     */
    protected FrameLayout rightContainer;

    /**
     * 用于添加一个自定义视图在 Toolbar 右侧
     * 注意: 该方法会隐藏 rightButton
     */
    protected void addRightView(View rightView){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Hiding rightButton leaves the added view as the only right-side control.
        rightContainer.addView(rightView, params);
        rightButton.setVisibility(View.GONE);
    }
    protected void addRightViewWithParams(View rightView,
                          FrameLayout.LayoutParams layoutParams){
        rightContainer.addView(rightView, layoutParams);
        rightButton.setVisibility(View.GONE);
    }

    @Override
    public void setContentView(int layoutId) {
        toolbarView = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.activity_book_base_toolbar, null);
        // Inflated with no parent, so the root's own layout attributes are dropped and the
        // MATCH_PARENT params added below apply instead.
        View view = LayoutInflater.from(this).inflate(layoutId, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        contentContainer = toolbarView.findViewById(R.id.fl_container);
        rightContainer = toolbarView.findViewById(R.id.fl_right_container);
        contentContainer.addView(view, params);
        // The title, back and right views are found through the activity, and only after this call
        // installs toolbarView.
        super.setContentView(toolbarView);
        titleView = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.iv_back);
        rightButton = findViewById(R.id.iv_toolbar_right);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
        // Clicks on the container itself also go to onRightClick, as do clicks on an added child
        // that is not clickable.
        rightContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
    }

    @Override
    protected ViewGroup getContentRoot() {
        return contentContainer;
    }

    @Override
    public boolean isToolbarHidden() {
        return false;
    }

    @Override
    public boolean isBackEnabled() {
        return true;
    }

    /**
     * The default back action closes the activity, and subclasses override this to intercept it.
     */
    protected void onBackClick() {
        finish();
    }

    /**
     * Empty by default, and subclasses override it to react to either right-side control.
     */
    protected void onRightClick() {

    }

    /**
     * 设置Toolbar布局的顶部内边距
     */
    public void setTopPadding(int topPadding) {
        // Sets all four paddings, so left, right and bottom are reset to zero.
        toolbarView.setPadding(0, topPadding, 0, 0);
    }

    public void setRightIcon(int rid) {
        rightButton.setImageResource(rid);
    }

    public void setTitleText(String title){
        titleView.setText(title);
    }

    @Override
    public void setTitle(int rid){
        titleView.setText(rid);
    }

    private View toolbarView;
}
