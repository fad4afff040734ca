/*
 * Shows a web page inside a fragment and links it to native actions. The url and title2 fields
 * come from newInstance, from arguments or from saved state. createContentView then sets up the
 * WebView and its clients. Links the page tries to open are either sent to native handlers (share,
 * open another page, exchange score for VIP) or loaded back into the WebView. The base class's
 * load state switches to content when the first real page finishes. onDestroy blanks the view with
 * about:blank, which the page-finished handler skips.
 */
package com.melnodex.child.story.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnodex.child.story.ui.activity.ContainerActivity;

import org.json.JSONObject;
import org.json.JSONTokener;

public class DuoWebViewFrg extends BaseLoadableFragment {
    /**
     * Loaded on destroy to stop the page. Page-finished callbacks for this URL are ignored, so it
     * never changes the load state.
     */
    private static final String ABOUT_BLANK = "about:blank";

    private String url = "";
    /**
     * Two spaces by default, and getTitle returns it until a title is set.
     */
    private String title2 = "  ";
    protected WebView webView = null;

    /**
     * Parses the page's JSON parameters and passes the title, description, image, link and the
     * numeric strategy (default 0) to the share helper. A parse error, or JSON that is not an
     * object (the cast fails), is swallowed, so a bad share request does nothing.
     */
    private void handleShare(String paramsJson) {
        try {
            JSONObject jsonObject = (JSONObject) new JSONTokener(paramsJson).nextValue();
            String title = jsonObject.optString("title");
            String desc = jsonObject.optString("desc");
            String imgUrl = jsonObject.optString("imgUrl");
            String link = jsonObject.optString("link");
            int strategy = com.melnodex.core.utils.JsonUtils2.getInt(jsonObject, "strategy", 0);
            com.melnodex.core.utils.JsonUtils2.getString(jsonObject, "way", "");
            com.melnodex.child.story.thirdparty.umeng.UmengShareHelper.shareFull(getHostActivity(), imgUrl, title, desc, link, "musicalbum", strategy, "1");
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the link in a new instance of this fragment in the main content area. Missing keys
     * become empty strings through optString, and a parse error opens nothing.
     */
    private void handleOpenWebView(String paramsJson) {
        try {
            JSONObject jsonObject = (JSONObject) new JSONTokener(paramsJson).nextValue();
            String title = jsonObject.optString("title");
            String link = jsonObject.optString("link");
            DuoWebViewFrg frg = DuoWebViewFrg.newInstance(title, link);
            com.melnodex.child.story.ui.util.FragmentNavigator.replaceMainContent(com.melnodex.child.games.babysong.R.id.app_child_layout, frg);
        } catch (Exception ignored) {
        }
    }

    /**
     * Sends the score-for-VIP request. On success, the response's VIP time extends the local VIP
     * and its score is pushed back to the page.
     */
    private void exchangeScoreForVip() {
        final com.melnodex.child.story.base.network.RequestParams params = com.melnodex.child.story.base.network.ServerApi.getShareVipConsume();
        com.melnodex.child.story.base.network.JsonRequestFactory.createJsonObjectRequest().enqueueRemote(params,
                new com.melnodex.child.story.base.network.NetworkCallbacks.EmptyRemoteListener<JSONObject>() {

                    @Override
                    public void onRemote(JSONObject jObj) {
                        int retCode = com.melnodex.core.utils.JsonUtils2.getInt(jObj, "retCode", 0);
                        // Any code other than 200 is treated as a failure. Code 1001 gets its own
                        // message that the exchange limit is reached, and every other code gets a
                        // generic failure toast.
                        if (retCode != 200) {
                            final String err = retCode == 1001 ? "已经到达兑换最大次数，不能再兑换了～～" : "兑换失败";
                            com.melnodex.base.utils.ToastUtils2.showToast(err);
                            return;
                        }

                        String vipTime = com.melnodex.core.utils.JsonUtils2.getString(jObj, "viptime", "");
                        int score = com.melnodex.core.utils.JsonUtils2.getInt(jObj, "score", -1);
                        com.melnodex.child.story.data.user.UserManager.getInstance().extendVip(vipTime, 30);
                        // Calls the page's onReceive JavaScript function with the score from the
                        // response, or -1 if the response had none.
                        webView.loadUrl("javascript:onReceive(" + score + ", 1)");
                        final com.melnodex.child.story.ui.view.popup.ExchangeSuccessPopup dlg = new com.melnodex.child.story.ui.view.popup.ExchangeSuccessPopup(getHostActivity());
                        dlg.show(webView);
                        com.melnodex.child.story.thirdparty.umeng.UmengShareHelper.logEventWithValue("get_free_vip", "consume_score");
                    }
                }, new com.melnodex.child.story.base.network.NetworkCallbacks.ErrorListener() {

                    @Override
                    public void onError(com.melnodex.child.story.base.http.HttpResult result) {
                        com.melnodex.base.utils.ToastUtils2.showToast("兑换失败");
                    }
                });
    }

    /**
     * Sets the fields directly rather than through arguments. onCreate's argument branch then
     * finds nothing, so this URL is used as given, without the did parameter.
     */
    public static DuoWebViewFrg newInstance(String title, String url) {
        DuoWebViewFrg fragment = new DuoWebViewFrg();
        fragment.url = url;
        fragment.title2 = title;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // newInstance sets only the fields, so a recreated fragment takes them from here.
        outState.putString("title2", title2);
        outState.putString("url2", url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored state wins and returns early, so a URL that already carries its did suffix is
        // not suffixed a second time.
        if (savedInstanceState != null && savedInstanceState.containsKey("url2")) {
            title2 = savedInstanceState.getString("title2");
            url = savedInstanceState.getString("url2");
            return;
        }
        Bundle b = getArguments();
        if (b != null) {
            if (b.containsKey("title")) {
                title2 = b.getString("title");
            }
            if (b.containsKey("url")) {
                url = b.getString("url");
                // Appends the device id as did, choosing the separator from the URL's shape.
                // "page?" becomes "page?did=ID", "page" becomes "page?did=ID", and "page?a=1"
                // becomes "page?a=1&did=ID". An empty URL is left as it is.
                if (!com.melnodex.core.utils.StringUtils.isEmpty(url)) {
                    if (url.endsWith("?")) {
                        url += "did=" + com.melnodex.child.story.AppEnvironment.ANDROID_ID;
                    } else if (!url.contains("?")) {
                        url += "?did=" + com.melnodex.child.story.AppEnvironment.ANDROID_ID;
                    } else {
                        url += "&did=" + com.melnodex.child.story.AppEnvironment.ANDROID_ID;
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view exists only after createContentView has run. Removing the key listener and
        // loading the blank page stop the current page before the view goes away.
        if (webView != null) {
            webView.setOnKeyListener(null);
            webView.loadUrl(ABOUT_BLANK);
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onLeftClick() {
        // The title-bar back button first steps back through the WebView's history. With no
        // history left, it finishes a ContainerActivity outright, and otherwise leaves the action
        // to the base class.
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
        } else {
            if (getActivity() instanceof ContainerActivity) {
                getActivity().finish();
            } else {
                super.onLeftClick();
            }
        }
    }

    @Override
    protected void reloadData() {
        // Reloads the current url field. Before the view is created, this does nothing.
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected View createContentView(ViewGroup frm) {
        View view = getInflater().inflate(com.melnodex.child.games.babysong.R.layout.fragment_webview, frm, false);
        webView = view.findViewById(com.melnodex.child.games.babysong.R.id.webview_window);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is on because the fragment calls javascript:onReceive on the page. File
        // access, mixed content and password saving are all turned off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setSavePassword(false);
        webView.clearCache(true);

        webView.requestFocus(View.FOCUS_DOWN);
        webView.setVerticalScrollBarEnabled(false);
        webView.requestFocus(View.FOCUS_DOWN);
        // Taking focus on press and on release lets key events, including Back below, reach the
        // WebView. Returning false lets the WebView still handle the touch itself.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!view.hasFocus()) {
                            view.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Only the key-down of Back is consumed, and only while there is history. The
                // key-up, other keys, and Back on the first page all pass through to the host.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webView
                        .canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Skips the blank page that onDestroy loads.
                if (ABOUT_BLANK.equals(url)) {
                    return;
                }
                // Runs only until the state is content. The state switches and the WebView stays
                // invisible for 500 ms before it is shown, so pages loaded later in place do not
                // repeat this.
                if (getState() != STATE_CONTENT) {
                    setStateIfAllowed(STATE_CONTENT);
                    webView.setVisibility(View.INVISIBLE);
                    com.melnodex.child.story.messagemgr.MessageManager.getInstance().postDelayed(500, new com.melnodex.child.story.messagemgr.MessageManager.MessageCallback2() {
                        @Override
                        public void invoke() {
                            webView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                // A scale change also counts as content and shows the view at once, even before
                // the 500 ms delay ends.
                setStateIfAllowed(STATE_CONTENT);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Deep-link URLs go to the parser. The three known entries run native actions, and
                // any other entry goes to handleCustomScheme, which is empty here and protected so
                // subclasses can override it.
                boolean isScheme = com.melnodex.child.story.data.parser.DeepLinkParser.dispatch(url, new com.melnodex.child.story.data.parser.DeepLinkParser.Callback() {
                    @Override
                    public void onLink(String entry, String paramsJson) {
                        if (null == entry) {
                            return;
                        }
                        if (entry.equals("w2c_share")) {
                            handleShare(paramsJson);
                        } else if (entry.equals("w2c_open_webview")) {
                            handleOpenWebView(paramsJson);
                        } else if (entry.equals("w2c_receive_vip")) {
                            exchangeScoreForVip();
                        } else {
                            handleCustomScheme(entry, paramsJson);
                        }
                    }
                });

                // When the parser takes the URL, the WebView loads nothing for it.
                if (isScheme) {
                    return true;
                }

                com.melnodex.base.log.Logger.d("webtrace", "shouldOverrideUrlLoading::" + url);
                // Other URLs load in this same WebView only when they start with http. Anything
                // else is dropped, since true is returned in both cases.
                if (!com.melnodex.core.utils.StringUtils.isEmpty(url) && (url.startsWith("http") || url
                        .startsWith("https"))) {
                    view.loadUrl(url);
                }

                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's own title replaces the title-bar text, while getTitle still returns
                // title2.
                titleView.setText(title);
            }
        });
        return view;
    }

    @Override
    protected boolean isPreloadEnabled() {
        return false;
    }

    protected void onPageLoaded(WebView view, String url) {

    }

    protected void handleCustomScheme(String entry, String paramsJson) {

    }

    @Override
    public String getTitle() {
        return title2;
    }
}
