package com.melnodex.child.story.pay.wxpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.story.pay.PayManager;
import com.melnodex.child.story.pay.data.PayChannelType;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.core.utils.JsonUtils2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * WeChat Pay through the WeChat SDK: sends the pay request made from a server order to the WeChat
 * app, and reports the payment finished only when the SDK's answer (through WXPayEntryActivity)
 * says it succeeded.
 */
public class WxPayHelper {
    private static final String TAG = "WxPayHelper";

    /** The app's id on the WeChat open platform. */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    private static WxPayHelper instance;

    private final IWXAPI api;
    /** The payment sent to WeChat and not answered yet; null when none. */
    private PendingPay pending;
    /** Signed data of the last contract (monthly plan) order, for the signing step. */
    private String prepayData;

    private static class PendingPay {
        final String tradeId;
        final boolean isUserBuy;
        final int payType;

        PendingPay(String tradeId, boolean isUserBuy, int payType) {
            this.tradeId = tradeId;
            this.isUserBuy = isUserBuy;
            this.payType = payType;
        }
    }

    private WxPayHelper(Context context) {
        // The application context is kept, so the process-wide helper does not hold on to an
        // activity.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
    }

    /**
     * The one helper of the process; null without an activity.
     */
    public static synchronized WxPayHelper of(Activity activity) {
        if (activity == null) {
            return null;
        }
        // Only the first activity builds the helper; later calls return it whatever activity they
        // pass.
        if (instance == null) {
            instance = new WxPayHelper(activity);
        }
        return instance;
    }

    /**
     * Whether a WeChat app that can pay is installed.
     */
    public boolean isInstalled() {
        // Both an installed app and a supported API level at or above the pay level are required.
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

    public void setPrepayData(String data) {
        this.prepayData = data;
    }

    /**
     * Starts paying a server order ({retCode, tid, data}); data holds WeChat's pay parameters
     * (appid, partnerid, prepayid, noncestr, timestamp, package, sign) as a JSON object or text.
     */
    public void startPay(JSONObject order, boolean isUserBuy, int payType) {
        String tradeId = JsonUtils2.getString(order, "tid", "");
        // data may come as a nested object or as JSON text; text that fails to parse counts as
        // missing.
        JSONObject data = order.optJSONObject("data");
        if (data == null) {
            try {
                data = new JSONObject(JsonUtils2.getString(order, "data", ""));
            } catch (Exception e) {
                data = null;
            }
        }
        // Bad data shows a toast and returns without reporting any result to PayManager.
        if (data == null) {
            ToastUtils2.showError("生成订单出错");
            UmengShareHelper.logEventWithValue("buy_vip_wx_result", "order_bad_data");
            return;
        }
        PayReq req = new PayReq();
        // A missing appid falls back to this app's id, and a missing package falls back to
        // "Sign=WXPay".
        req.appId = JsonUtils2.getString(data, "appid", WX_APP_ID);
        req.partnerId = JsonUtils2.getString(data, "partnerid", "");
        req.prepayId = JsonUtils2.getString(data, "prepayid", "");
        req.nonceStr = JsonUtils2.getString(data, "noncestr", "");
        req.timeStamp = JsonUtils2.getString(data, "timestamp", "");
        req.packageValue = JsonUtils2.getString(data, "package", "Sign=WXPay");
        req.sign = JsonUtils2.getString(data, "sign", "");
        // extData carries the tid so that the answer can name the order even without a pending
        // record.
        req.extData = tradeId;
        // pending is set before sendReq, so an answer that arrives quickly still finds it.
        synchronized (this) {
            pending = new PendingPay(tradeId, isUserBuy, payType);
        }
        // If checkArgs fails, sendReq is not called. Either failure clears pending and reports the
        // payment as failed.
        if (!req.checkArgs() || !api.sendReq(req)) {
            Logger.debug(TAG, "pay request not sent, tid=" + tradeId);
            synchronized (this) {
                pending = null;
            }
            ToastUtils2.showError("微信支付启动失败");
            UmengShareHelper.logEventWithValue("buy_vip_wx_result", "send_req_fail");
            PayManager.onPayFinished(PayChannelType.Wx, tradeId, false, isUserBuy, payType);
        }
    }

    /**
     * Hands an intent WeChat started the app with to the SDK, which answers through handler.
     */
    public static boolean handleIntent(Context context, Intent intent, IWXAPIEventHandler handler) {
        WxPayHelper helper;
        synchronized (WxPayHelper.class) {
            if (instance == null) {
                // WeChat may start the app before any activity has called of, so the helper is
                // built here from the given context.
                instance = new WxPayHelper(context);
            }
            helper = instance;
        }
        return helper.api.handleIntent(intent, handler);
    }

    /**
     * The SDK's answer to a pay request: only ERR_OK reports the payment finished; a cancel or
     * an error reports it failed.
     */
    public static void onPayResp(BaseResp resp) {
        if (resp == null || resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }
        PendingPay pay;
        WxPayHelper helper = instance;
        // Without a helper, the answer is dropped and nothing is reported.
        if (helper == null) {
            return;
        }
        // pending is read and cleared together, so it is reported once. A second answer gets
        // isUserBuy false and PAY_TYPE_VIP.
        synchronized (helper) {
            pay = helper.pending;
            helper.pending = null;
        }
        String tradeId = pay != null ? pay.tradeId : "";
        // The tid echoed in extData wins over the pending one.
        if (resp instanceof PayResp && ((PayResp) resp).extData != null) {
            tradeId = ((PayResp) resp).extData;
        }
        boolean isUserBuy = pay != null && pay.isUserBuy;
        int payType = pay != null ? pay.payType : PayManager.PAY_TYPE_VIP;
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            UmengShareHelper.logEventWithValue("buy_vip_wx_result", "pay_ok");
            PayManager.onPayFinished(PayChannelType.Wx, tradeId, true, isUserBuy, payType);
        } else {
            // A cancel gets a plain toast and other errors an error toast; both report the payment
            // as failed.
            if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtils2.showToast("支付未完成");
            } else {
                ToastUtils2.showError("支付失败");
            }
            UmengShareHelper.logEventWithValue("buy_vip_wx_result", "pay_err_" + resp.errCode);
            PayManager.onPayFinished(PayChannelType.Wx, tradeId, false, isUserBuy, payType);
        }
    }
}
