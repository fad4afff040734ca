package com.melnodex.child.story;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.melnodex.child.story.base.network.DnsDetector;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.child.story.util.NoAdBilling;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Application: the program-wide context, the main-thread handler, and the start-up calls that
 * belong to no screen.
 */
public class App extends Application {
    /**
     * Set in onCreate; all three getters return null before that.
     */
    private static App instance;
    private static Handler mainHandler;
    private static long mainThreadId;
    /**
     * ConcurrentHashMap takes no null values, so putExtra turns a null value into a removal; a
     * null key throws.
     */
    private final Map<String, Object> extras = new ConcurrentHashMap<>();
    private boolean adsPrepared;

    public static App getInstance() {
        return instance;
    }

    public static App getContext() {
        return instance;
    }

    public static App getApplicationInstance() {
        return instance;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static long getMainThreadId() {
        return mainThreadId;
    }

    /**
     * Process-wide values that one screen leaves for another, e.g. "play_from": why the current
     * video (re)started, which the video cache reports when it asks for a new address.
     */
    public void putExtra(String key, Object value) {
        if (value == null) {
            extras.remove(key);
        } else {
            extras.put(key, value);
        }
    }

    public Object getExtra(String key) {
        return extras.get(key);
    }

    /** Starts the ad SDK once, before the first banner loads. */
    public void prepareAds() {
        // The flag is a plain field, so this is a once-only guard only for calls from one thread.
        if (!adsPrepared) {
            adsPrepared = true;
            com.google.android.gms.ads.MobileAds.initialize(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because the start-up calls below may reach App.getInstance or the main
        // handler.
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        // Application.onCreate runs on the main thread, so this id is the main thread's.
        mainThreadId = Thread.currentThread().getId();
        // Must come before the first request below, since the ids and version sent with requests
        // are read from AppEnvironment.
        AppEnvironment.init(this);
        UserManager.getInstance().load(this);
        // A (picture books): its user joined to this one, once the privacy policy is agreed (else its SplashActivity does it)
        if (com.melnodex.games.aiword.utils.AppPrefs.isPrivacyAgreed()) {
            com.melnodex.games.aiword.AiWordApp.getInstance();
        }
        // the no-ads subscription's state from the store (the cached answer until it replies)
        NoAdBilling.initBilling(this);
        // the cached config first, then the server's; then the CDN and API hosts are checked
        AppConfig.load();
        NetworkStateUtil.registerReceiver2();
        DnsDetector.getInstance().startDetection();
        // reportAppOpen may return null; then no open report is sent.
        RequestParams appOpen = ServerApi.reportAppOpen();
        if (appOpen != null) {
            JsonRequestFactory.createJsonRequest().executePost(appOpen, null, false, null, null, true, false);
        }
        // the player service, started and bound for the whole process; commands reach it as broadcasts
        MainPlayController.getInstance().connect();
    }
}
