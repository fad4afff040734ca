package com.melnodex.games.aiword.utils;

import android.app.Activity;

import com.melnodex.child.story.pay.PayChannel;
import com.melnodex.child.story.pay.PayChannelImpl.WxPayChannel;
import com.melnodex.child.story.pay.PayManager;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.ui.user.User;

import org.json.JSONObject;

/**
 * Buys picture-book goods through the program's WeChat pay channel (PayManager's path). WeChat
 * is not on the device, so the channel stops before paying: the order stays unpaid.
 */
public class GoodsPurchaser {

    public static void buy(String gid, Activity activity) {
        PayChannel channel = new WxPayChannel();
        // Without the WeChat client the method returns with no message, and no order is sent.
        if (!channel.isClientInstalled(activity)) {
            return;
        }
        try {
            User u = BookUserMgr.getIns().getUser();
            JSONObject order = new JSONObject();
            order.put("gid", gid);
            // With no signed-in user the uid is empty.
            order.put("uid", u == null ? "" : u.uid);
            channel.startPay(activity, order, true, PayManager.PAY_TYPE_VIP);
        } catch (Exception e) {
            ToastUtils2.show("支付失败");
        }
    }
}
