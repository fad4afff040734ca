// Stand-in for the cocos2d-x engine's Java part (org.cocos2dx.lib), which no registry serves.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Activity of a cocos2d-x game: on create it fills the window with the surface from
 * {@link #onCreateView()}. The native engine is not part of this build, so no game runs on it.
 */
public class Cocos2dxActivity extends Activity {

    private static final String TAG = "Cocos2dxActivity";

    protected FrameLayout mFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFrameLayout.addView(onCreateView());
        setContentView(mFrameLayout);
        Log.w(TAG, "cocos2d-x engine not present: the game surface stays empty");
    }

    /** Makes the game surface; subclasses configure it. */
    public Cocos2dxGLSurfaceView onCreateView() {
        // Unlike cocos2d-x, this sets no EGL config chooser or pixel format on the surface.
        return new Cocos2dxGLSurfaceView(this);
    }

    /** Hides the navigation and status bars (immersive sticky). */
    protected void hideVirtualButton() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
