package com.melnodex.base.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.melnodex.child.story.App;
import com.melnodex.core.thread.ThreadPool;

/**
 * Shows short messages to the user from any thread. Only the newest toast is kept: a new one
 * replaces the one still showing, so quick taps do not queue a long line of toasts. Empty texts
 * show nothing. The long forms (showLong, showToastLong) stay up longer; every other name shows a
 * short toast.
 */
public final class ToastUtils2 {
    /**
     * Only read and written on the main thread, inside showText's runnable, so it needs no
     * locking.
     */
    private static Toast current;

    private ToastUtils2() {
    }

    public static void show(CharSequence text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showShort(CharSequence text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    /** Shows a string resource. */
    public static void showShort(int resId) {
        Context ctx = App.getInstance();
        if (ctx != null) {
            showText(ctx.getString(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void showToast(CharSequence text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showMessage(CharSequence text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showTip(CharSequence text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showError(CharSequence text) {
        showText(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        showText(text, Toast.LENGTH_LONG);
    }

    public static void showToastLong(CharSequence text) {
        showText(text, Toast.LENGTH_LONG);
    }

    private static void showText(final CharSequence text, final int duration) {
        final Context ctx = App.getInstance();
        // Nothing is posted for a null or empty text, or before the application exists.
        if (ctx == null || TextUtils.isEmpty(text)) {
            return;
        }
        // Toasts must be made and shown on a thread with a Looper, so callers on any other thread
        // are moved to the main thread.
        ThreadPool.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Cancelling the previous toast is what keeps only the newest one on screen.
                if (current != null) {
                    current.cancel();
                }
                // The application context lets the toast outlive the screen that asked for it.
                current = Toast.makeText(ctx, text, duration);
                current.show();
            }
        });
    }
}
