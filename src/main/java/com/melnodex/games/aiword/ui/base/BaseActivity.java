/*
 * Base activity that applies a transparent status bar on creation and pauses SoundPlayer on pause,
 * resuming it only if it was playing. It also adds up in visibleTime how long the activity was in
 * the foreground. Loading, error and empty overlays are inflated on first use and added to the
 * window's decor view so they cover the whole screen; after that they are only toggled by
 * visibility. attachBaseContext pins the font scale to 1.0 for every subclass.
 */
package com.melnodex.games.aiword.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.utils.DisplayUtils;
import com.melnodex.games.aiword.utils.SoundPlayer;
import com.melnodex.games.aiword.utils.ToastUtils2;
import com.umeng.socialize.UMShareAPI;

public class BaseActivity extends AppCompatActivity {

    protected AppCompatActivity activity;
    protected Context context;
    /**
     * Set in onPause and cleared in onResume, so music that was already stopped before the pause
     * stays stopped.
     */
    private boolean musicWasPlaying = false;
    protected long resumeTime;
    /**
     * Milliseconds of foreground time, summed over every resume-to-pause span. For example,
     * resuming at elapsedRealtime 10000 and pausing at 13500 adds 3500.
     */
    protected long visibleTime = 0;
    private View loadingView;
    private View errorView;
    private View emptyView;
    protected ProgressDialog progressDialog;

    /**
     * Alpha applies to the whole window: 0 is fully transparent and 1 is opaque.
     */
    protected void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    public boolean shouldApplyImmersiveStatusBar() {
        return true;
    }

    public boolean isLightStatusBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        // Subclass overrides such as isLightStatusBar are read here, during super.onCreate, so
        // they must not depend on state the subclass sets later in its own onCreate.
        if (shouldApplyImmersiveStatusBar()) {
            applyImmersiveStatusBar();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases this activity's Umeng share resources.
        UMShareAPI.get(this).release();
    }

    @Override
    public void onPause() {
        super.onPause();
        musicWasPlaying = SoundPlayer.getInstance().isPlaying();
        SoundPlayer.getInstance().pause();
        visibleTime += SystemClock.elapsedRealtime() - resumeTime;
        Log.i("onPause", "11111");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only music this activity paused itself, then clears the flag so a later resume
        // does not repeat it.
        if (musicWasPlaying) SoundPlayer.getInstance().resume();
        musicWasPlaying = false;
        resumeTime = SystemClock.elapsedRealtime();
    }

    public void applyImmersiveStatusBar() {
        // The true branch adds LAYOUT_FULLSCREEN so content is laid out behind the status bar.
        // Both branches ask for dark status bar icons.
        if (isLightStatusBar()) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // A status bar colour takes effect only while the window draws system bar backgrounds and
        // is not translucent, so these flags are set before the colour is made transparent. The
        // window behind it is painted white.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    public void showLoading() {
        if (loadingView == null) {
            // Inflated once and added to the decor view, full size and centred. The empty click
            // listener swallows taps, so nothing under the overlay reacts while it shows.
            loadingView = LayoutInflater.from(this).inflate(R.layout.view_book_progress, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            loadingView.setLayoutParams(params);
            getContentRoot().addView(loadingView);
            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Pinning fontScale to 1.0 keeps text at the layout's sizes whatever the system font size
        // is. applyOverrideConfiguration must run before resources are first used, which is why it
        // is done here.
        super.attachBaseContext(newBase);
        if (newBase == null)
            return;
        Configuration configuration = newBase.getResources().getConfiguration();
        configuration.fontScale = 1.0f;
        applyOverrideConfiguration(configuration);
    }

    public void showErrorView() {
        if (errorView == null) {
            errorView = LayoutInflater.from(this).inflate(R.layout.view_book_error, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            errorView.setLayoutParams(params);
            getContentRoot().addView(errorView);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the error overlay calls onRetry, which does nothing unless a
                    // subclass overrides it. The overlay stays shown until hideErrorView.
                    onRetry();
                }
            });
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public void dismissLoading() {
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
    }

    public void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    public boolean isToolbarHidden() {
        return false;
    }

    public boolean isBackEnabled() {
        return false;
    }

    public boolean isFullScreenAllowed() {
        return false;
    }

    public boolean isTransparentStatusBar() {
        return false;
    }

    public void showError() {
        showErrorView();
    }

    public void showLoadError() {
        showErrorView();
    }

    public void hideError() {
        hideErrorView();
    }

    public void showToast(String text) {
        ToastUtils2.showText(text);
    }

    public void showToastResource(int resId) {
        ToastUtils2.showRes(resId);
    }

    protected ViewGroup getContentRoot() {
        return (ViewGroup) getWindow().getDecorView();
    }

    protected void onRetry() {

    }

    /**
     * The three empty-view methods share emptyView. Whichever runs first inflates it and fixes its
     * layout and text; the others only make it visible again. For example, showEmptyPlaceholder
     * followed by showEmptyMessage keeps the layout's default text.
     */
    public void showEmptyPlaceholder() {

        if (emptyView == null) {
            emptyView = LayoutInflater.from(this).inflate(R.layout.view_book_empty, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = DisplayUtils.getTopMargin(this);
            params.gravity = Gravity.CENTER;
            emptyView.setLayoutParams(params);
            getContentRoot().addView(emptyView);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void showEmptyMessage(int emptyResId) {

        if (emptyView == null) {
            emptyView = LayoutInflater.from(this).inflate(R.layout.view_book_empty, null);
            TextView tvEmpty = emptyView.findViewById(R.id.tv_empty);
            tvEmpty.setText(emptyResId);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = DisplayUtils.getTopMargin(this);
            params.gravity = Gravity.CENTER;
            emptyView.setLayoutParams(params);
            getContentRoot().addView(emptyView);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    protected void onEmptyClick() {

    }

    public void showEmptyView(boolean hasBottomView) {
        if (emptyView == null) {
            emptyView = LayoutInflater.from(this).inflate(R.layout.view_book_empty, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = DisplayUtils.getTopMargin(this);
            params.gravity = Gravity.CENTER;
            emptyView.setLayoutParams(params);
            getContentRoot().addView(emptyView);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    public void onNetworkRestored() {

    }

}
