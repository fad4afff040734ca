/*
 * Puts a window into full-screen mode with the navigation bar hidden and keeps it that way. The
 * navigation bar is hidden first. A listener reapplies the full immersive-sticky flag set whenever
 * system UI visibility changes, the cutout mode is set through SystemUiUtil, and the window
 * fullscreen flag is added.
 */
package com.melnodex.child.story.ui.util;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class DialogUtils {
	/**
	 * 进入沉浸式模式
	 */
	public static void enterImmersiveMode(Window window) {
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// 系统栏显示后将其再隐藏
				int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				// Reapplied on every visibility callback, so bars that the user swipes into view
				// are hidden again.
				window.getDecorView().setSystemUiVisibility(flag);
			}
		});

		SystemUiUtil.setCutoutMode(window);

		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

}
