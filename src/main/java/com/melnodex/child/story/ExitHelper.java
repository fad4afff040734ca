/*
 * Closes the main screen and, if asked, cancels the app's notifications first. Each getInstance
 * call builds a new helper that holds only the application context.
 */
package com.melnodex.child.story;

import android.app.NotificationManager;
import android.content.Context;

import com.melnodex.child.games.babysong.ui.main.MainActivity;

/**
 * 退出应用：关闭主界面，可同时清除通知栏上的播放通知。The process itself is ended afterwards by
 * PlayService.onDestroy, so this returns normally.
 */
public final class ExitHelper {
    private final Context context;

    private ExitHelper(Context context) {
        // Keeps the application context so that an Activity passed in is not held by the helper.
        this.context = context.getApplicationContext();
    }

    public static ExitHelper getInstance(Context context) {
        return new ExitHelper(context);
    }

    /**
     * @param clearNotifications true 时同时清除本应用的全部通知
     */
    public void clearAndExit(boolean clearNotifications) {
        if (clearNotifications) {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancelAll();
            }
        }
        MainActivity main = MainActivity.Instance;
        // Nothing is finished when MainActivity.Instance is null or is already finishing, so
        // finish is never called a second time.
        if (main != null && !main.isFinishing()) {
            main.finish();
        }
    }
}
