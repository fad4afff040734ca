/*
 * Helpers for full-screen windows. applySystemUiFlags reads six View constants by name through
 * Cocos2dxReflectionHelper, ORs them together, and calls setSystemUiVisibility on the decor view
 * by reflection. setCutoutMode lets content extend into short-edge display cutouts on API 28 and
 * above, and does nothing on older versions. The two Activity methods apply these to the
 * activity's window.
 */
package com.melnodex.child.story.ui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.cocos2dx.lib.Cocos2dxReflectionHelper;

public class SystemUiUtil {

    @SuppressLint("NewApi")
    public static void applySystemUiFlags(Window w) {
        try {
            // The constants are looked up by name instead of being referenced directly. A
            // NullPointerException anywhere in this block is caught below, and the window flags
            // are left unchanged.
            final int SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION =
                    ((int) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION"));
            final int SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN =
                    ((int) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN"));
            final int SYSTEM_UI_FLAG_HIDE_NAVIGATION =
                    ((int) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION"));
            final int SYSTEM_UI_FLAG_FULLSCREEN =
                    ((int) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_FULLSCREEN"));
            final int SYSTEM_UI_FLAG_IMMERSIVE_STICKY =
                    ((int) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY"));
            final int SYSTEM_UI_FLAG_LAYOUT_STABLE =
                    ((int) Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE"));
            // The same combination that DialogUtils applies in its visibility listener.
            final int sysUiFlag =
                    SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                            SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            SYSTEM_UI_FLAG_FULLSCREEN |
                            SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            Cocos2dxReflectionHelper.invokeInstanceMethod((Object) w.getDecorView(),
                    "setSystemUiVisibility",
                    new Class[]{Integer.TYPE},
                    new Object[]{sysUiFlag});
        } catch (NullPointerException nullPointerException) {
        }
    }

    @SuppressLint("NewApi")
    public static void setCutoutMode(Window w) {
        // API 28 is the level that introduced layoutInDisplayCutoutMode.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams layoutParams = w.getAttributes();
            layoutParams.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // The modified attributes take effect only once they are passed back to the window.
            w.setAttributes(layoutParams);
        }
    }

    public static void applyImmersiveFlags(Activity a) {
        applySystemUiFlags(a.getWindow());
    }

    public static void enableCutoutMode(Activity a) {
        setCutoutMode(a.getWindow());
    }
}
