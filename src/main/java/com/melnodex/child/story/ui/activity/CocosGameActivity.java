/*
 * Runs a downloaded Cocos2d-x game full screen, with an optional ad banner over it. onCreate
 * copies the launch extras (game directory, source, VIP flag, rid) into fields before it calls
 * super.onCreate, because Cocos2dxActivity builds its view through onCreateView during that call,
 * and onCreateView passes those fields to a CocosHelper. attachBaseContext applies the saved app
 * language before any resources load. The static Instance points at the live activity from
 * onCreate until onDestroy, so other code can reach it, for example to call updateAdBanner, which
 * does its view work through runOnUiThread.
 */
package com.melnodex.child.story.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.utils.Lan;
import com.melnodex.child.games.babysong.utils.LanUtils;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.thirdparty.cocos.CocosHelper;
import com.melnodex.child.story.thirdparty.cocos.CommonInteraction;
import com.melnodex.child.story.thirdparty.cocos.NativeInteraction;
import com.melnodex.child.story.ui.view.AdContainerView;
import com.melnodex.core.utils.StringUtils;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class CocosGameActivity extends Cocos2dxActivity {
	public static CocosGameActivity Instance;

	private Handler handler;

	private AdContainerView adContainer;

	private String gameDir = ""; // 游戏目录
	private String source = ""; // 来源渠道

	/**
	 * Starts at 1, but onCreate overwrites it whenever an intent is present, and a missing extra
	 * then gives 0.
	 */
	private int vipState = 1; // 会员状态(0:非会员 1:会员)

	private boolean isReady = false;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Only a language the user has saved overrides the system locale; Lan.ZH maps to
		// Locale.CHINA and every other saved value maps to Locale.ENGLISH.
		if (LanUtils.isSaveLan(newBase)) {
			Locale locale = LanUtils.getLan(newBase)== Lan.ZH ? Locale.CHINA: Locale.ENGLISH;
			newBase = withLocale(newBase, locale);
		}
		super.attachBaseContext(newBase);
	}
	/**
	 * Both branches set the locale directly on the Configuration taken from the application's
	 * resources and return a new Context built from it; on Android N and later the process-wide
	 * default LocaleList is also replaced with a list that holds only this locale.
	 */
	private static Context withLocale(Context context,Locale locale){
		Configuration configuration = context.getApplicationContext().getResources().getConfiguration(); //获取资源管理器中的Configuration
		Context targetContext;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			configuration.setLocale(locale);
			LocaleList localeList = new LocaleList(locale);
			LocaleList.setDefault(localeList);
			configuration.setLocales(localeList);
			targetContext = context.createConfigurationContext(configuration);
		}else{
			configuration.setLocale(locale);
			targetContext = context.createConfigurationContext(configuration);
		}
		return targetContext;
	}

	public void updateAdBanner(final boolean show, final float ratioLeft,final float ratioTop) {
		// CommonInteraction.showADBanner decides whether the request goes ahead; when it returns
		// false, nothing is shown, moved or hidden.
		if (!CommonInteraction.showADBanner(show)) return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (show) {
					// The first show creates the container and adds it to the window's decor view,
					// so it sits above the GL surface; later shows only move and reload it.
					if (adContainer == null) {
						AppEnvironment.isFullScreen(CocosGameActivity.this);		//这边调用只是为了更新一下全屏的宽度和高度值
						adContainer = new AdContainerView(CocosGameActivity.this);
						FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						// Each margin is a ratio times a full screen size, with width and height
						// swapped in landscape. For example, in landscape with FULL_HEIGHT 1920
						// and ratioLeft 0.25, the left margin is 480 pixels; any other orientation
						// leaves the new params at zero margins.
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							layoutParams.leftMargin = (int) (AppEnvironment.FULL_HEIGHT * ratioLeft);
							layoutParams.topMargin = (int) (AppEnvironment.FULL_WIDTH * ratioTop);
						} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							layoutParams.leftMargin = (int) (AppEnvironment.FULL_WIDTH * ratioLeft);
							layoutParams.topMargin = (int) (AppEnvironment.FULL_HEIGHT * ratioTop);
						}

						FrameLayout decorView = (FrameLayout) CocosGameActivity.this.getWindow().getDecorView();
						decorView.addView(adContainer, layoutParams);

						adContainer.reload();

					} else {
						// Reuses the existing params, so in an orientation other than landscape or
						// portrait the previous margins stay.
						FrameLayout.LayoutParams adLayoutParams =
								(FrameLayout.LayoutParams) adContainer.getLayoutParams();
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							adLayoutParams.leftMargin =
									(int) (AppEnvironment.FULL_HEIGHT * ratioLeft);
							adLayoutParams.topMargin =
									(int) (AppEnvironment.FULL_WIDTH * ratioTop);
						} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
							adLayoutParams.leftMargin =
									(int) (AppEnvironment.FULL_WIDTH * ratioLeft);
							adLayoutParams.topMargin =
									(int) (AppEnvironment.FULL_HEIGHT * ratioTop);
						}

						adContainer.setLayoutParams(adLayoutParams);
						adContainer.reload();
					}
				} else {
					// Hiding keeps the view attached and the field set, so the next show takes the
					// reuse branch.
					if (adContainer != null) {
						adContainer.hideAd();
					}
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.d("lxpmoon","onCreate");
		Intent intent = getIntent();
		if (intent != null) {
			gameDir = intent.getStringExtra("game_dir");
			source = intent.getStringExtra("source");
			// The "vip" extra sent by the launcher: 1 for a VIP user, else 0.
			vipState = intent.getIntExtra("vip", 0);

			// Stored in a static field of NativeInteraction, so the value lasts beyond this
			// activity.
			NativeInteraction.CURRENT_RID = intent.getIntExtra("rid", 0);
		}
		super.onCreate(savedInstanceState);
		Instance = this;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Repeated in onResume so the setting is applied again each time the activity returns to
		// the foreground.
		hideVirtualButton();
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		CocosHelper helper = new CocosHelper();
		// With an empty game directory the helper gets no settings at all, including source and
		// VIP state.
		if (!StringUtils.isEmpty(gameDir)) {
			helper.setDirPath(gameDir);
			helper.setProdStr(source);
			helper.setVip(vipState);
		}
		return glSurfaceView;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so the static reference does not keep a destroyed activity reachable.
		Instance = null;
		if (adContainer != null) {
			adContainer.hideAd();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		hideVirtualButton();
	}

	@Override
	public boolean isTaskRoot() {
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
