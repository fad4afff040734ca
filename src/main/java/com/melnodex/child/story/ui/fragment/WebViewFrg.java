/*
 * Shows a web page whose address comes from the source item's webUrl, with a fixed fallback when
 * that is empty. createContentView inflates the view once and reuses it; initWebView sets the
 * clients and settings and starts the load. The left button and the back key step back through web
 * history before leaving. The right button closes at once, and retryLoad reloads the same address.
 */
package com.melnodex.child.story.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.core.utils.StringUtils;

public class WebViewFrg extends LoadableFragment {

    /**
     * Set in onCreate and never empty afterwards. initWebView and retryLoad both read it, so
     * onCreate must run before the view is created.
     */
    private String url;
    private WebView webView;

    private View rootView3;


    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(View rootView) {
        webView = rootView.findViewById(R.id.tao_web);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (WebViewFrg.this.url.equals(url)) {
                    showState(STATE_LOADING);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                showState(STATE_CONTENT);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                if (WebViewFrg.this.url.equals(failingUrl)) {
                    showState(STATE_FAILED);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        // File access is off for every origin and password saving is off; mixed content is never
        // loaded.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setSavePassword(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // The content state is shown before the load begins.
        showState(STATE_CONTENT);
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Check event is back button and that it was pressed (not
                // released), and that url-history exists
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK
                        && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }

                return false;
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                // Addresses whose trimmed form starts with http are loaded in this WebView, using
                // the untrimmed string. Any other address, such as a mailto: one, or an empty one,
                // goes nowhere, since true is returned in every case.
                if (!StringUtils.isEmpty(urlNewString)) {
                    String trimmedUrl = urlNewString.trim();
                    if (!StringUtils.isEmpty(trimmedUrl) && trimmedUrl.startsWith("http")) {
                        view.loadUrl(urlNewString);
                        return true;
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }

        });

        webView.loadUrl(url);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonBean bean = this.bean;
        if (bean != null) {
            url = bean.webUrl;
        }
        // A missing bean or an empty webUrl falls back to a fixed address.
        if (StringUtils.isEmpty(url)) {
            url = "http://temai.taobao.com/?pid=YOUR_PID";
        }
    }

    @Override
    protected void onRightButtonInit() {
        rightButton.setStatusImage("icon_close");
        rightButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onLeftClick() {
        // Steps back one page while the web history allows it; otherwise the fragment leaves
        // through the base handling.
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onLeftClick();
        }
    }

    @Override
    protected View createContentView(ViewGroup container) {
        // Inflated and loaded only once. Later calls detach the kept view from its old parent so
        // it can be added to the new container.
        if (null == rootView3) {
            rootView3 = getInflater().inflate(R.layout.fragment_tao, container, false);
            initWebView(rootView3);
        }
        ViewGroup vg = (ViewGroup) rootView3.getParent();
        if (vg != null) {
            vg.removeView(rootView3);
        }
        return rootView3;
    }

    @Override
    protected void retryLoad() {
        // Clears the pending-reload flag and loads the same address again. This needs webView,
        // which exists only after createContentView.
        reloadPending = false;
        webView.loadUrl(url);
    }

    @Override
    protected String getTitle() {
        CommonBean bean = this.bean;
        return bean == null ? "好物精选" : bean.title;
    }

    @Override
    protected void onRightClick() {
        // Calls the base left-click handling directly, skipping the history step in onLeftClick,
        // so the page closes at once.
        super.onLeftClick();
    }
}
