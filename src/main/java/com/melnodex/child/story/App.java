package com.melnodex.child.story;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * The Application: the program-wide context, the main-thread handler, and the start-up calls that
 * belong to no screen.
 */
public class App extends Application {
    private static App instance;
    private static Handler mainHandler;
    private static long mainThreadId;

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

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        mainHandler = new Handler(Looper.getMainLooper());
        mainThreadId = Thread.currentThread().getId();
        AppEnvironment.init(this);
    }
}
