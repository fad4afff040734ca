// Stand-in for UMeng share / sign-in (com.umeng.umsdk:share-core), which no registry serves: a sign-in
// answers with a plain made-up profile of the chosen platform (no platform app is reached).
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Entry to platform sign-in. Without the share SDK no platform app can be reached, so a sign-in
 * starts and completes with a made-up profile of the platform (the keys the SDK reports: uid,
 * openid, unionid, name, iconurl, gender); the same platform always gives the same profile.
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

    /** Asks the platform for the signed-in user's profile; here a made-up one. */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        handler.post(() -> {
            listener.onStart(platform);
            String p = platform.name().toLowerCase(Locale.ROOT);
            Map<String, String> data = new HashMap<>();
            data.put("uid", p + "-uid-0001");
            data.put("openid", p + "-openid-0001");
            data.put("unionid", p + "-unionid-0001");
            data.put("name", p + " user");
            data.put("iconurl", "");
            data.put("gender", "1");
            listener.onComplete(platform, ACTION_GET_PROFILE, data);
        });
    }

    /** Drops pending callbacks. */
    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
