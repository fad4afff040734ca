/*
 * Runs WeChat payments and sign-ups from server order responses. createOrder hands the response's
 * data string to WxPayHelper.setPrepayData and returns a PayOrder with the server's cid. startPay
 * passes an accepted order response to WxPayHelper.startPay. Failures show a toast and most also
 * log an analytics event.
 */
package com.melnodex.child.story.pay.PayChannelImpl;

import android.app.Activity;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.story.pay.PayChannel;
import com.melnodex.child.story.pay.data.PayChannelType;
import com.melnodex.child.story.pay.data.PayOrder;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;

import com.melnodex.child.story.pay.wxpay.WxPayHelper;

import org.json.JSONObject;

public class WxPayChannel implements PayChannel {


    @Override
    public boolean isClientInstalled(Activity activity) {
        // A null helper from WxPayHelper.of is treated the same as a missing or outdated app.
        WxPayHelper wxHelper = WxPayHelper.of(activity);
        if (wxHelper == null || !wxHelper.isInstalled()) {
            ToastUtils2.showError("您未安装微信客户端或当前微信版本太低");
            UmengShareHelper.logEventWithValue("buy_vip_wx_result", "not_install_app");
            return false;
        }
        return true;
    }

    @Override
    public void startPay(Activity activity, JSONObject jsonObject, boolean isUserBuy, int payType) {
        WxPayHelper wxHelper =  WxPayHelper.of(activity);

        if (null == jsonObject) {
            ToastUtils2.showError("生成订单失败");
            UmengShareHelper.logEventWithValue("buy_vip_wx_result", "order_empty_response");
            return;
        }

        // Unlike the Alipay channel, a missing retCode defaults to 0 here and so counts as
        // failure.
        int errCode = JsonUtils2.getInt(jsonObject, "retCode", 0);
        if (errCode == 200) {
            Logger.debug("paytrace", "wx pay call app");
            // The whole response goes to the helper along with the buyer flag and pay type.
            wxHelper.startPay(jsonObject, isUserBuy, payType);
        } else {
            ToastUtils2.showError("生成订单失败");
            UmengShareHelper.logEventWithValue("buy_vip_wx_result", "order_errCode_" + JsonUtils2.getInt(jsonObject, "retCode", 0));
        }
    }


    @Override
    public PayOrder createOrder(Activity activity, JSONObject jsonObject, boolean isUserBuy) {
        if (null == jsonObject) {
            ToastUtils2.showError("生成订单失败");
            UmengShareHelper.logEventWithValue("sign_wx_result", "sign_empty_response");
            return null;
        }
        WxPayHelper wxHelper = WxPayHelper.of(activity);
        int errCode = JsonUtils2.getInt(jsonObject, "retCode", 0);
        String cid = "";
        if (errCode == 200) {
            String sign = JsonUtils2.getString(jsonObject, "data", "");
            // An empty data string fails without an analytics event.
            if (StringUtils.isEmpty(sign)) {
                ToastUtils2.showError("生成订单出错");
                return null;
            }
            cid = JsonUtils2.getString(jsonObject, "cid", "");
            // The data string is stored in the helper before the order is returned; cid falls back
            // to empty when the response has none.
            wxHelper.setPrepayData(sign);
            return new PayOrder.Builder().setChannel(PayChannelType.Wx).setCid(cid).setUserBuy(isUserBuy).build();
        }else if (errCode == 3009){
            ToastUtils2.showError("您已购买过包月，请解约后重新签约");
        }else {
            ToastUtils2.showError("支付下单失败");
        }
        // Every non-200 code reaches this generic toast after its specific one, so two error
        // toasts appear before the code is logged.
        ToastUtils2.showError("生成订单失败");
        UmengShareHelper.logEventWithValue("sign_wx_result", "sign_errCode_" + JsonUtils2.getInt(jsonObject, "retCode", 0));
        return null;
    }

    @Override
    public void onNetworkError() {
        UmengShareHelper.logEventWithValue("buy_vip_wx_result", "order_network_error");
    }

}
