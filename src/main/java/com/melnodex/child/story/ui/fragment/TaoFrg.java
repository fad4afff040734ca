/*
 * Hosts a web page in one fragment instance reached through getInstance. createContentView
 * inflates the root once and runs initView, which pads the root, reloads and configures the
 * WebView. It then detaches the root from any old parent before returning it. refresh reruns
 * initView on the kept root. onDestroy releases the WebView and the root, and the skin event
 * stored in skinData decides the status bar style.
 */
package com.melnodex.child.story.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.ThemeConfig;
import com.melnodex.child.story.messagemgr.events.DataEvents;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A single shared instance; the inflated root view is kept across view recreations, so the page is
 * built only once until the fragment is destroyed.
 */
public class TaoFrg extends BaseLoadableFragment {

    private static TaoFrg sInstance = new TaoFrg();
    /**
     * Set in onAttach and cleared in onDestroy.
     */
    private Context activity;
    private View rootView2;

    private WebView webView;

    /**
     * Null until a skin event arrives.
     */
    private ThemeConfig skinData;

    private void initView(View view) {
        setStateIfAllowed(STATE_CONTENT);
        // Top padding equals the navigation panel height, so the page starts below that panel.
        view.setPadding(0, getResources().getDimensionPixelSize(R.dimen.navigation_panel_height), 0, 0);
        onReload();
        webView = view.findViewById(R.id.webview_window);
        setupWebView();
    }

    private void setupWebView() {
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        WebSettings setting = webView.getSettings();
        // JavaScript and DOM storage are on and zoom is off. A wide viewport in overview mode fits
        // the page to the screen width, and http content is never loaded inside https pages.
        setting.setJavaScriptEnabled(true);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setBuiltInZoomControls(false);
        setting.setDomStorageEnabled(true);
        setting.setSupportZoom(false);
        setting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Focus is requested on press and release so fields in the page can take keyboard
                // input. Returning false leaves the touch to the WebView itself.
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
        // Block every navigation inside the page
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
    }

    @Override
    protected void refresh() {
        // After onDestroy rootView2 is null, so refresh shows the failed state instead of
        // rebuilding.
        if (null != rootView2) {
            initView(rootView2);
        } else {
            setStateIfAllowed(STATE_FAILED);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is hidden, destroyed and dropped; with rootView2 also cleared, the next
        // createContentView inflates and configures a new page.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.destroy();
            webView = null;
        }
        rootView2 = null;
        activity = null;
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        // Before any skin event the base decision applies; afterwards, a light theme makes the
        // status bar translucent.
        if (skinData == null) {
            return super.isStatusBarTranslucent();
        }
        return skinData.isLightTheme();
    }


    @Override
    protected View createContentView(ViewGroup container) {
        if (null == rootView2) {
            rootView2 = getInflater().inflate(R.layout.fragment_taoduoduo, container, false);
            initView(rootView2);
        }
        // The kept root may still be attached to an earlier container. Android throws
        // IllegalStateException when a view that has a parent is added again.
        ViewGroup vg = (ViewGroup) rootView2.getParent();
        if (vg != null) {
            vg.removeView(rootView2);
        }
        return rootView2;
    }

    public static TaoFrg getInstance() {
        return sInstance;
    }

    @Override
    protected void onLeftButtonInit() {
        // Invisible rather than gone, so the button keeps its place in the title bar layout.
        leftButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Runs on the main thread, and only receives events while this instance is registered with the
     * event bus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Skin_Ready(DataEvents.DataItemEvent msgData) {
        skinData = msgData.getItem();
    }

}
