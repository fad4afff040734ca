package com.melnodex.games.aiword.utils;

import android.widget.ImageView;

import com.melnodex.games.aiword.ui.user.BookUserMgr;

import org.greenrobot.eventbus.EventBus;

import events.WechatEvents;

/**
 * WeChat QR-code sign-in: shows the code to scan and signs in once it is scanned. The code
 * comes from WeChat's QR service, which the program cannot reach (no WeChat app id or ticket
 * here), so getting the code fails and GetCodeFailedEvent is posted.
 */
public class WxCodeUtils {

    private static BookUserMgr.LoginListener pending;

    public static void startCodeLogin(ImageView codeImage, BookUserMgr.LoginListener listener) {
        // Only one code login is pending at a time; a new call replaces the earlier listener.
        pending = listener;
        codeImage.setImageDrawable(null);
        // Posting to the view's queue sends the event after this call returns; stopCodeLogin
        // before then cancels it.
        codeImage.post(() -> {
            if (pending != null) {
                // Cleared before posting so the failure is reported once.
                pending = null;
                EventBus.getDefault().post(new WechatEvents.GetCodeFailedEvent());
            }
        });
    }

    public static void stopCodeLogin() {
        pending = null;
    }
}
