// Stand-in for UMeng share (com.umeng.umsdk:share-core), which no registry serves: no platform app
// is reachable, so a share starts and ends in the SDK's "app not installed" error.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMMin;

/** One share: the media, the platform and the listener that hears how it ended. */
public class ShareAction {
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    /**
     * The media is dropped here, unlike UMeng, which sends it to the platform.
     */
    public ShareAction withMedia(UMMin media) {
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onStart(platform);
                listener.onError(platform, new Throwable("2008 错误信息：没有安装应用"));
            }
        });
    }
}
