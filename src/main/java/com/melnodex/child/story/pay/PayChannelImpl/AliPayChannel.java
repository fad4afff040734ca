/*
 * Runs Alipay payments and sign-ups from server order responses, rejecting bad responses with a
 * toast and an analytics event. For a payment, the SDK result map travels in a Message to the
 * Handler, together with a Bundle of trade id, buyer flag and pay type. The Handler has no other
 * link to the call that started the payment, so it needs those values to report success to
 * PayManager.onPayFinished.
 */
package com.melnodex.child.story.pay.PayChannelImpl;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.AppLauncher;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.story.App;
import com.melnodex.child.story.pay.PayChannel;
import com.melnodex.child.story.pay.PayManager;
import com.melnodex.child.story.pay.data.PayChannelType;
import com.melnodex.child.story.pay.data.PayOrder;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * Alipay channel. startPay hands the order's data to the Alipay SDK's pay call, whose result handler
 * reads; createOrder opens the Alipay app through a scheme URI.
 */
public class AliPayChannel implements PayChannel {

    public AliPayChannel() {

    }

    @Override
    public boolean isClientInstalled(Activity activity){
        // Checks through the application context, so the activity argument is not used; a missing
        // app shows a toast before returning false.
        if (!AppLauncher.isPackageInstalled(App.getInstance(), "com.eg.android.AlipayGphone")) {
            ToastUtils2.showToast("您还未安装支付宝客户端");
            return false;
        }
        return true;
    }

    /**
     * Bundle keys that the pay runnable writes and the handler reads back before calling
     * PayManager.onPayFinished.
     */
    private final String tradeIdKey = "DATA_TRADEID";
    private final String isUserBuyKey = "DATA_IS_USER_BUY";
    private final String payTypeKey = "DATA_PAY_TYPE";

    @Override
    public void startPay(final Activity activity, JSONObject jsonObject, final boolean isUserBuy, final int payType) {
        // A response without retCode counts as 200, so only an explicit non-200 code stops the
        // payment here.
        int retCode = JsonUtils2.getInt(jsonObject, "retCode", 200);

        if (retCode != 200) {
            ToastUtils2.showError("支付下单失败");
            UmengShareHelper.logEventWithValue("buy_vip_ali_result", "order_" + retCode);
            return;
        }
        String data = JsonUtils2.getString(jsonObject, "data", "");
        if (StringUtils.isEmpty(data)) {
            ToastUtils2.showError("支付下单信息获取失败");
            UmengShareHelper.logEventWithValue("buy_vip_ali_result", "order_empty_data");
            return;
        }
        // Read before the thread starts and captured by the runnable, so the handler can tell
        // which order an SDK result belongs to.
        final String tradeId = JsonUtils2.getString(jsonObject, "tid", "");
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                // payV2 returns the map that AliPayResult parses; obtainMessage stores it as
                // msg.obj, and getData creates the Bundle that receives the three extra values.
                Message msg = handler.obtainMessage(MSG_PAY_RESULT, alipay.payV2(data, true));
                Bundle bundle = msg.getData();
                bundle.putString(tradeIdKey, tradeId);
                bundle.putBoolean(isUserBuyKey, isUserBuy);
                bundle.putInt(payTypeKey, payType);
                handler.sendMessage(msg);
            }
        };

        // The Alipay SDK's pay call blocks, so it runs on a new thread; its result goes to handler.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public PayOrder createOrder(final Activity activity, JSONObject jsonObject, final boolean isUserBuy) {
        int retCode = JsonUtils2.getInt(jsonObject, "retCode", 200);

        // Code 3009 gets its own message about an existing monthly subscription; every failure
        // code is logged to analytics and returns null.
        if (retCode != 200) {
            if (retCode == 3009) {
                ToastUtils2.showError("您已购买过包月，请解约后重新签约");
            } else {
                ToastUtils2.showError("支付下单失败");
            }
            UmengShareHelper.logEventWithValue("buy_vip_ali_result", "order_" + retCode);
            Logger.debug("paytrace", "alipay error:" + retCode);
            return null;
        }
        String data = JsonUtils2.getString(jsonObject, "data", "");
        if (StringUtils.isEmpty(data)) {
            ToastUtils2.showError("支付下单信息获取失败");
            return null;
        }
        try{
            // The data is URL-encoded so it arrives intact as the single sign_params query value.
            String url = "alipays://platformapi/startapp?appId=60000157&appClearTop=false&startMultApp=YES&sign_params="
                    + URLEncoder.encode(data, "utf-8");
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(it);
            // The order holds only the channel, an empty cid and the buyer flag; returning it
            // means the Alipay app was launched, not that signing finished.
            return new PayOrder.Builder().setChannel(PayChannelType.Ali).setCid("").setUserBuy(isUserBuy).build();
        }catch (Exception e){
            // Reached when encoding or startActivity throws, for example ActivityNotFoundException
            // when no installed app handles the alipays scheme.
            ToastUtils2.showError("您的支付宝版本过低");
            return null;
        }
    }

    private static final int MSG_PAY_RESULT = 1;

    /**
     * The no-argument constructor binds the handler to the Looper of the thread that constructs
     * this channel, so handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PAY_RESULT: {
                    AliPayResult payResult = new AliPayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    // Status 9000 reports success to PayManager with the Bundle values. Status
                    // 6001 only shows an unfinished-payment toast. Any other status shows an error
                    // only when the result string is non-empty, so an empty result ends with no
                    // message.
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 支付成功
                        String tradeId = msg.getData().getString(tradeIdKey);
                        boolean isUserBuy = msg.getData().getBoolean(isUserBuyKey);
                        int payType = msg.getData().getInt(payTypeKey);
                        PayManager.onPayFinished(PayChannelType.Ali, tradeId, true, isUserBuy, payType);
                        UmengShareHelper.logEventWithValue("buy_vip_ali_result", "verify_v2_ok");
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        ToastUtils2.showToast("支付未完成");
                    } else {
                        if (!TextUtils.isEmpty(resultInfo)) {
                            ToastUtils2.showError("支付失败");
                            UmengShareHelper.logEventWithValue("buy_vip_ali_result", "verify_v2_fail");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Only records the failure in analytics; PayManager.buyAlbum shows the toast before calling
     * this.
     */
    @Override
    public void onNetworkError() {
        UmengShareHelper.logEventWithValue("buy_vip_ali_result", "network_failed");
    }

    /**
     * Picks resultStatus, result and memo from the SDK map and ignores other keys; a null map
     * leaves all three null.
     */
    public class AliPayResult {
        private String memo;
        private String result;
        private String resultStatus;

        public AliPayResult(Map<String, String> rawResult) {
            if (rawResult == null) {
                return;
            }

            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }

        public String getMemo() {
            return memo;
        }

        public String getResult() {
            return result;
        }

        public String getResultStatus() {
            return resultStatus;
        }

        /**
         * Example: status 9000, empty memo and result r give
         * resultStatus={9000};memo={};result={r}; a null field prints as null.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("resultStatus={");
            sb.append(resultStatus);
            sb.append("};memo={");
            sb.append(memo);
            sb.append("};result={");
            sb.append(result);
            sb.append("}");
            return sb.toString();
        }
    }

}
