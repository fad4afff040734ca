package com.melnodex.child.games.babysong.ui.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.melnodex.child.games.babysong.R;

/**
 * Activity with a toolbar above its content: setContentView puts the screen's layout under the
 * toolbar of activity_toolbar, and the toolbar becomes the action bar (title, back arrow, the
 * screen's options menu). An empty-state view can be laid over the content.
 */
public class ToolbarActivity extends BaseActivity {
    protected Activity activity;
    protected Toolbar toolbar;
    private FrameLayout contentLayout;
    private View emptyView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for code that needs the activity itself as a Context.
        activity = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Every subclass layout goes inside activity_toolbar. Calling this again replaces the
        // whole view, toolbar included.
        super.setContentView(R.layout.activity_toolbar);
        contentLayout = findViewById(R.id.fl_content);
        // attachToRoot true puts the layout straight into fl_content under the wrapper's params.
        LayoutInflater.from(this).inflate(layoutResID, contentLayout, true);
        toolbar = findViewById(R.id.toolbar);
        // AppCompat throws here if the window already has an action bar, so these screens need a
        // theme without one. The title methods work only after this line.
        setSupportActionBar(toolbar);
    }

    public void setToolbarTitleWithBack(int titleRes, boolean showBack) {
        setToolbarTitleTextWithBack(getString(titleRes), showBack);
    }

    /**
     * Call after setContentView. Before it there is no support action bar, and the title is
     * silently not set.
     */
    public void setToolbarTitleTextWithBack(String title, boolean showBack) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setTitle(title);
        actionBar.setDisplayHomeAsUpEnabled(showBack);
        if (showBack) {
            // Set after setDisplayHomeAsUpEnabled, so it replaces the action bar's own handler and
            // works even where a screen's onOptionsItemSelected ignores android.R.id.home.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Shows the empty-state view (view_empty) centred over the content; created on first use.
     */
    public void showEmptyView() {
        // Before setContentView there is no content frame, so nothing is shown.
        if (contentLayout == null) {
            return;
        }
        if (emptyView == null) {
            // Inflated without attaching and then added with its own params, so it is centred
            // whatever the layout's root params are.
            emptyView = LayoutInflater.from(this).inflate(R.layout.view_empty, contentLayout, false);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            contentLayout.addView(emptyView, lp);
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    public void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }
}
