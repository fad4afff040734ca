/*
 * Defines what every payment channel provides: checking its client app is installed, turning a
 * server order response into a pay call or a PayOrder, and reporting network errors.
 */
package com.melnodex.child.story.pay;

import android.app.Activity;

import com.melnodex.child.story.pay.data.PayOrder;

import org.json.JSONObject;

public interface PayChannel {

    boolean isClientInstalled(Activity activity);

    //type:  1会员，2多生宝 3 节目包月
    void startPay(Activity activity, JSONObject jsonObject, boolean isUserBuy, int payType);

    /**
     * 处理下单结果，成功时返回订单信息，失败时返回null
     */
    PayOrder createOrder(Activity activity, JSONObject jsonObject, boolean isUserBuy);

    void onNetworkError();

}
