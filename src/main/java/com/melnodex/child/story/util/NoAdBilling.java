package com.melnodex.child.story.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.o0_2;

import com.android.billingclient.api.a0_2;
import com.android.billingclient.api.b0_2;
import com.android.billingclient.api.e0_2;
import com.android.billingclient.api.f0_2;
import com.android.billingclient.api.g0_2;
import com.android.billingclient.api.i0_2;
import com.android.billingclient.api.z_2;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;

import java.util.ArrayList;
import java.util.List;

public class NoAdBilling {

    /**
     * 支付成功后发送该广播
     */
    public static final String BUY_NOAD_ACTION = "com.melnodex.games.BUY_NOAD";

    private static com.android.billingclient.api.h_2 billingClient;
    private static Context appContext;

    //订阅产品ID
    private static final String monthProductId = "vip_dudu_games_1m";

    public static z_2 productDetails;

    public static final String SUB_MONTH_ID = "vip-dudu-kids-1m";
    public static final String SUB_YEAR_ID = "vip-dudu-kids-1y";

    private static Handler handler = new Handler();
    private static boolean billingConnected;
    private static boolean noAdPurchased;
    private static final String noAdPrefKey = "already_buy_noad";

    public static  String getOfferToken(){
        if(productDetails == null){
            return null;
        }
        return productDetails.c().a();
    }

    public interface PurchaseCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * 初始化计费
     *
     * @param context
     */
    public static void initBilling(Context context) {
        appContext = context;
        handler.removeCallbacksAndMessages(null);
        if (!noAdPurchased) {
            noAdPurchased = context.getSharedPreferences(
                    "config", Context.MODE_MULTI_PROCESS).getBoolean(noAdPrefKey, false);
        }
        if (billingClient == null) {
            billingClient = com.android.billingclient.api.h_2.m(context)
                    .g(purchaseListener)
                    .d()
                    .a();
        }
        billingClient.w(new com.android.billingclient.api.j_2() {
            @Override
            public void f(com.android.billingclient.api.n_2 billingResult) {
                if (billingResult.b() == 0) {
                    billingConnected = true;
                    // 刷新产品信息
                    loadProductDetails(null);
                    // 刷新购买信息
                    refreshPurchaseState();
                }
            }

            @Override
            public void g() {
                billingConnected = false;
                //30秒后尝试重新建立连接
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initBilling(appContext);
                    }
                }, 30_000);
            }
        });
    }

    /**
     * 内购结果的回调
     */
    private static f0_2 purchaseListener = new f0_2() {
        @Override
        public void c(
                com.android.billingclient.api.n_2 billingResult,
                List<b0_2> list) {
            if (billingResult.b() == 0 && list != null && list.size() > 0) {
                b0_2 purchase = list.get(0);
                if (purchase.h() == 1
                        && !purchase.n()) {
                    com.android.billingclient.api.b_2 acknowledgePurchaseParams =
                            com.android.billingclient.api.b_2.b()
                                    .b(list.get(0).j())
                                    .a();
                    billingClient.a(acknowledgePurchaseParams,
                            new com.android.billingclient.api.c_2() {
                                @Override
                                public void d(@o0_2 com.android.billingclient.api.n_2 billingResult) {
                                    // 确认结果不做处理
                                    billingResult.b();
                                }
                            });
                }
            }
            boolean purchased = billingResult.b() == 0
                    && list != null && list.size() > 0
                    && list.get(0).h() == 1;
            if (purchased
                    || billingResult.b() == 7) {
                noAdPurchased = true;
                appContext.getSharedPreferences(
                        "config", Context.MODE_MULTI_PROCESS).edit().putBoolean(noAdPrefKey, true).apply();
                notifyNoAdBought();
            } else if (billingResult.b() == 0) {
                //购买尚未完成（如待处理），等待后续查询购买状态
            } else if (billingResult.b() == 1) {
                //取消购买
                ToastUtils2.show(
                        appContext.getString(R.string.purchase_failed));
            } else {
                //支付失败
                ToastUtils2.show(
                        appContext.getString(R.string.purchase_failed));
            }
        }
    };

    /**
     * 加载订阅产品品信息
     */
    public static void loadProductDetails(final PurchaseCallback callback) {
        if (!billingConnected) {
            initBilling(appContext);
            if(callback!=null) {
                callback.onFailure();
            }
            return;
        }
        handler.removeCallbacksAndMessages(null);
        // 要查询的产品列表
        List<g0_2.b_2> skuList = new ArrayList<>();
        skuList.add(
                g0_2.b_2.a()
                        .b(monthProductId)
                        .c("subs")
                        .a());
        g0_2 params =
                g0_2.a()
                        .b(skuList)
                        .a();
        // 执行查询操作
        billingClient.n(params,
                new a0_2() {
                    @Override
                    public void a(
                            com.android.billingclient.api.n_2 billingResult,
                            List<z_2> productDetailsList) {
                        Log.i("productDetailsList", productDetailsList.toString());
                        Log.i("billingResult", billingResult.toString());
                        if (billingResult.b() == 0 && !productDetailsList.isEmpty()) {
                            productDetails = productDetailsList.get(0);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure();
                            } else {
                                //只对查询结果为失败的这种情况做自动重试
                                if (productDetails == null) {
                                    //30秒后尝试重新查询产品信息
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            loadProductDetails(callback);
                                        }
                                    }, 30000);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 查询几个基本的已购商品
     */
    public static void refreshPurchaseState() {
        billingClient.q(
                i0_2.a().b(
                        "subs")
                        .a(),
                new e0_2() {
                    @Override
                    public void a(
                            com.android.billingclient.api.n_2 billingResult,
                            List<b0_2> list) {
                        // 如果获取正常，那么就用获取的信息，如果获取失败，那么还是用原有的信息
                        if (billingResult.b() == 0) {
                            // 处理列表为空的情况
                            if (list == null || list.size()==0) {
                                noAdPurchased = false;
                                appContext.getSharedPreferences(
                                        "config", Context.MODE_MULTI_PROCESS).edit().putBoolean(noAdPrefKey, false).apply();
                                return;
                            }
                            // 处理列表中第一个为不是购买成功状态的情况
                            if (list.get(0).h() != 1) {
                                noAdPurchased = false;
                                appContext.getSharedPreferences(
                                        "config", Context.MODE_MULTI_PROCESS).edit().putBoolean(noAdPrefKey, false).apply();
                                return;
                            }
                            // 处理列表中第一个为购买成功状态的情况
                            if (list.get(0).h() == 1) {
                                noAdPurchased = true;
                                appContext.getSharedPreferences(
                                        "config", Context.MODE_MULTI_PROCESS).edit().putBoolean(noAdPrefKey, true).apply();
                                return;
                            }
                        }
                    }
                });
    }

    /**
     * 发消息通知购买结果的改变
     */
    private static void sendBuyNoAdBroadcast() {
        Intent intent = new Intent();
        intent.setAction(BUY_NOAD_ACTION);
        appContext.sendBroadcast(intent);
    }

    /**
     * 立即购买的流程
     * @param activity
     */
    public static void launchPurchaseFlow(Activity activity,z_2.f_2 oneOfferDetail) {
        List<com.android.billingclient.api.m_2.b_2> productItemList =
                new ArrayList<>();
        productItemList.add(
                com.android.billingclient.api.m_2.b_2.a()
                        .b(oneOfferDetail.e())
                          .c(productDetails)
                        .a());
        com.android.billingclient.api.m_2 flowParams =
                com.android.billingclient.api.m_2.a()
                        .e(productItemList)
                        .b(true)
                        .a();
        billingClient.l(activity, flowParams);

    }

    static void notifyNoAdBought() {
        sendBuyNoAdBroadcast();
    }

    public static boolean isNoAdPurchased() {
        return noAdPurchased;
    }

}
