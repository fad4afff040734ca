package com.melnodex.child.story.ui.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.ui.base.BaseActivity;
import com.melnodex.child.story.httpServer.StaticFileServer;

/**
 * Plays an HTML game (gType 1) in landscape. CocosLoadingActivity has unpacked the game into
 * DataPathManager.getPath(21) as "rid_vversion"; this screen serves that directory through
 * StaticFileServer on localhost:20324 while it is open and shows the game's index page in a
 * WebView. Extras: "rid", "version" (and "PARAM_BEAN", the game's bean).
 */
public class GameServerActivity extends BaseActivity {
    private static final String TAG = "GameServerActivity";
    private StaticFileServer server;
    private WebView webView;

    protected int getScreenOrientation() {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fullscreen and keep-screen-on are set before super.onCreate, so they are in place before
        // any content is attached; keep-screen-on stops the device sleeping during play.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(getScreenOrientation());
        try {
            // The server lives only while this screen is open, and onDestroy stops it. If creating
            // it fails, server stays null, and onDestroy allows for that.
            server = new StaticFileServer();
        } catch (Exception e) {
            // The port may still be held by a closing game screen; the page then fails to load.
            Logger.e(TAG, e);
        }
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Lets the game start its sounds and music without a tap first.
        settings.setMediaPlaybackRequiresUserGesture(false);
        // A plain WebViewClient keeps every link the game opens inside this WebView instead of
        // handing it to a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // Missing extras read as 0. For example, rid 12 and version 3 load "/12_v3/", and no
        // extras load "/0_v0/".
        int rid = getIntent().getIntExtra("rid", 0);
        int version = getIntent().getIntExtra("version", 0);
        // The directory URL: StaticFileServer answers it with the game's index.html (or .htm).
        webView.loadUrl("http://127.0.0.1:" + StaticFileServer.GAME_SERVER_PORT + "/"
                + rid + "_v" + version + "/");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the game's page history; with none left, the base activity handles it
        // and the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down before the server stops. server is null when creating it
        // failed.
        if (webView != null) {
            webView.destroy();
        }
        if (server != null) {
            server.stop();
        }
        super.onDestroy();
    }
}
