/*
 * Shows the web page passed in the arguments inside a WebView and, on album pages, asks the user
 * to share before leaving. Each finished load except about:blank sets albumPage from whether the
 * URL contains /album.php. A w2c_share link from the page carries JSON share data, which opens the
 * share sheet and sets shareTriggered. Both the title-bar back button and the back interceptor
 * registered on GradeSelectController call shouldShowShareDialog. It shows the prompt only on an
 * album page not yet shared: confirming runs the page's ddshare script, and cancelling steps back
 * in page history or pops the fragment.
 */
package com.melnodex.child.story.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.data.parser.DeepLinkParser;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.controller.GradeSelectController;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;

import org.json.JSONObject;
import org.json.JSONTokener;

import cache.CacheDbHelper;

public class PicAlbumWebViewFrg extends LoadableFragment {

	private static final String TAG = "PicAlbumWebViewFrg";

	private String url = "";
	private String title3 = "";

	private WebView webView;
	/**
	 * Recomputed by onPageFinished for every page other than about:blank; true only while the
	 * loaded URL contains /album.php.
	 */
	private boolean albumPage;
	/**
	 * Only ever set to true, in shareAlbum, so once a share has started this instance never
	 * prompts again.
	 */
	private boolean shareTriggered;

	private void shareAlbum(String shareInfo){
		shareTriggered = true;
		try {
			// Expects a JSON object; any parse or cast failure is caught and ignored, and
			// shareTriggered has already been set before parsing, so it stays true even then.
			JSONObject share = (JSONObject) new JSONTokener(shareInfo).nextValue();
			String title = share.optString("title");
			String subtitle = share.optString("desc");
			String imageUrl = share.optString("imgUrl");
			String link = share.optString("link");
			UmengShareHelper.shareCustom(getHostActivity(), title, subtitle, imageUrl, link, "musicalbum");
		} catch (Exception e) {

		}
	}

	/**
	 * Returns true only when it has just shown the prompt, which tells both callers that the back
	 * action was consumed; false for no WebView, a share already started, or a non-album page.
	 */
	private boolean shouldShowShareDialog() {
		if (webView == null) {
			return false;
		}
		if (!shareTriggered && albumPage) {
			DuoDialog.create(getHostActivity(), R.id.common_dialog).show("提示", "是否将音乐相册分享给好友呢？",
					new DialogButton("确定", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (webView != null) {
										// Asks the page to start sharing through its own ddshare
										// script; the dialog itself shares nothing.
										webView.loadUrl("javascript:ddshare()");
									}
								}
							}
					),
					new DialogButton("取消", new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									// Cancel performs what the back press would have done: one
									// step back in page history, or leaving the fragment at the
									// first page.
									if (webView.canGoBack()) {
										webView.goBack();
									} else {
										FragmentNavigator.popMainFragment();
									}
								}
							}
					)
			);
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Bundle.getString gives null for a missing key, replacing the empty defaults.
			url = bundle.getString("url");
			title3 = bundle.getString("title");
		}
		// The back interceptor is registered here and cleared in onDestroy, so the system back key also
		// gets the share prompt while this fragment exists.
		GradeSelectController.getInstance(getHostActivity()).setCallback(new GradeSelectController.BackInterceptor() {
			@Override
			public boolean interceptBack() {
				return shouldShowShareDialog();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GradeSelectController.getInstance(getHostActivity()).setCallback(null);
		if (null != webView) {
			webView.setOnKeyListener(null);
			// Loading about:blank replaces the current page; onPageFinished returns early for that
			// URL, so albumPage is kept and jResume is not called.
			webView.loadUrl("about:blank");
			webView.setVisibility(View.GONE);
		}
	}

	@Override
	protected String getTitle() {
		return title3;
	}

	@Override
	protected void onLeftClick() {
		// Same rule as the system back key: the fragment is popped only when no share prompt was
		// shown.
		if (!shouldShowShareDialog()) {
			FragmentNavigator.popMainFragment();
		}
	}

	private static final String BLANK_URL = "about:blank";

	@Override
	public final View createContentView(ViewGroup contentContainer) {
		View contentView = getInflater().inflate(R.layout.fragment_webview,
				contentContainer, false);

		webView = contentView.findViewById(R.id.webview_window);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);// 设置支持javascript脚本
		// 设置浏览器适合当前屏幕宽度
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// 禁止缩放
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(false);

		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(false);// 禁止访问文件
		webSettings.setAllowUniversalAccessFromFileURLs(false); // 不允许文件页面随意访问其他内容。
		webSettings.setAllowFileAccessFromFileURLs(false); // 文件页面无法访问其他内容
		webSettings.setSavePassword(false); // 不保存密码
		webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

		// 让WebView获取焦点，触摸时若没有焦点则重新请求
		webView.requestFocus(View.FOCUS_DOWN);
		// Returning false lets the WebView still handle the touch after focus has been requested.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
				}
				return false;
			}
		});

		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Back inside the WebView walks page history first; at the first page it
					// returns false so the key falls through to the normal back handling.
					if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
						webView.goBack();
						return true;
					}
				}
				return false;
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
			}


			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (BLANK_URL.equals(url)) {
					return;
				}
				if (StringUtils.isEmpty(url) || !url.contains("/album.php")) {
					albumPage = false;
				} else {
					albumPage = true;
				}
				// 切换到状态2，WebView先隐藏，500ms后再显示
				if (getState() != STATE_CONTENT) {
					showState(STATE_CONTENT);
					webView.setVisibility(View.INVISIBLE);
					MessageManager.getInstance().postDelayed(500, new MessageManager.MessageCallback2() {
						@Override
						public void invoke() {
							webView.setVisibility(View.VISIBLE);
						}
					});
				}
				Logger.d("lxpmoon", "shouldOverrideUrlLoading::jResume");
				// Called after every finished page except about:blank, including each step back
				// through history.
				view.loadUrl("javascript: jResume()");

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
													final String url) {

				// dispatch returning false means the URL is not a deep link, so it is loaded in
				// this same WebView; returning true in every case keeps the WebView from handling
				// the navigation itself.
				if (!DeepLinkParser.dispatch(url, new DeepLinkParser.Callback() {
					@Override
					public void onLink(String name, String data) {
                        if (name.equals("w2c_share")) {
                            shareAlbum(data);
                        }
						// Every dispatched link, w2c_share included, is also passed on as a
						// message.
						onJsMessage(data);
					}
				})) {
					Logger.d("lxpmoon", "shouldOverrideUrlLoading::" + url);
					view.loadUrl(url);
				}

				return true;
			}

			@Override
			public void onScaleChanged(WebView view, float oldScale, float newScale) {
				// A scale change forces the content state and shows the WebView, even before the
				// 500 ms delay has run out.
				showState(STATE_CONTENT);
				webView.setVisibility(View.VISIBLE);
			}

		});

		WebChromeClient webChromeClient = new WebChromeClient() {

			protected void openFileChooser(ValueCallback uploadMsg,
					String acceptType) {
			}

			@Override
			public boolean onShowFileChooser(WebView webView,
					ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				return true;
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			}

			protected void customOpenFileChooser() {
				MainActivity activity = MainActivity.Instance;
			}

		};

		webView.setWebChromeClient(webChromeClient);
		// Lets audio or video on the page start without a user tap.
		webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

		Logger.d("lxpmoon", "initdata::" + url);
		webView.loadUrl(url);

		CacheDbHelper.getCache().cancelAll();
		return contentView;
	}

	private void onJsMessage(String data) {
	}
}
