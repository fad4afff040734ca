/*
 * Shows a web page in a WebView, taking its URL and title from the "adUrl" and "adTitle" intent
 * extras, with JavaScript and DOM storage enabled. Links with http or https schemes load inside
 * the view, while other schemes are sent out as an ACTION_VIEW intent. Back walks the page history
 * before handing over to closeWindow.
 */
package com.melnodex.child.story.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.base.BaseActivity;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.widget.DuoImageView;

/**
 * 内嵌式网页页面，监听Back按键
 */
public class BuyWebViewActivity extends BaseActivity {
	
	final Activity activity = this;
	/** 网页容器 */
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置页面布局
		setContentView(R.layout.activity_webview);
		TextView fragTitle = findViewById(R.id.tv_fragment_title);
		DuoImageView imageBack = findViewById(R.id.iv_left_btn);
		imageBack.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					closeWindow();
				}
			});
		// 获取Intent传过来的参数
		Intent intent = getIntent();
		String url = intent.getStringExtra("adUrl");
		String title=intent.getStringExtra("adTitle");
		if (fragTitle !=null){
			// An empty or missing title falls back to a fixed shop title.
			fragTitle.setText(StringUtils.isEmpty(title)?"宝宝商城":title);
		}
		webView = findViewById(R.id.webview_window);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.requestFocus(View.FOCUS_DOWN);
		// Taking focus on touch lets text fields in the page receive keyboard input; returning
		// false leaves the touch itself to the WebView.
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
		// 设置WebViewClient，否则每次打开一个URL都会新启一个浏览器应用
		webView.setWebViewClient(createWebViewClient());
		// 设置要打开的URL，由Intent传过来
		webView.loadUrl(url);
		
	}

	/**
	 * 页面销毁时隐藏WebView
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.setVisibility(View.GONE);
		}
	}
	/**
	 * 捕捉Back按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is always consumed: it steps back in web history while there is any, and
			// otherwise calls closeWindow.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				closeWindow();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	protected void closeWindow() {
	}

	/**
	 * 创建WebViewClient
	 */
	protected WebViewClient createWebViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true in both branches means the WebView never loads a link on its own.
				// A non-web scheme that no app can handle is dropped without any message.
				if (url.startsWith("http:") || url.startsWith("https:")) {
					view.loadUrl(url);
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
					}
				}
				return true;
			}

			/**
			 * 在结束加载网页时会回调
			 */
			@Override
			public void onPageFinished(WebView view, String url) {
			}

			/**
			 * 报错时会回调此函数
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				
			}
	     };
	}
	
}
