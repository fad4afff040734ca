// Stand-in for UMeng share / sign-in (com.umeng.umsdk:share-core), which no registry serves: no platform is reachable.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Entry to platform sign-in. Without the share SDK no platform app can be reached, so every
 * sign-in starts and then fails ({@link UMAuthListener#onError}); nothing is ever reported done.
 */
public class UMShareAPI {

    /** Action code of a profile (getPlatformInfo) request. */
    public static final int ACTION_GET_PROFILE = 2;

    private static UMShareAPI instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Asks the platform for the signed-in user's profile; here it always fails. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        handler.post(() -> {
            listener.onStart(platform);
            listener.onError(platform, ACTION_GET_PROFILE,
                    new IllegalStateException("sign-in with " + platform + " is not available"));
        });
    }

    /** Drops pending callbacks. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
