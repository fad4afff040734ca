/*
 * Tracks whether the no-ad subscription is owned, using the Play Billing library plus a cached
 * flag in the "config" shared preferences. initBilling must run first: it stores the context,
 * loads the cached flag, builds the one shared client and connects; on success it loads the
 * monthly product details and re-queries owned subscriptions, and on disconnect it retries after
 * 30 seconds. launchPurchaseFlow needs productDetails already loaded, and its result arrives in
 * purchaseListener, which acknowledges, stores the flag and broadcasts BUY_NOAD_ACTION. All state
 * is static, so every caller shares one client, one handler and one flag.
 */
package com.melnodex.child.story.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;

import java.util.ArrayList;
import java.util.List;

public class NoAdBilling {

    /**
     * 支付成功后发送该广播
     */
    public static final String BUY_NOAD_ACTION = "com.melnodex.games.BUY_NOAD";

    /**
     * Created lazily in initBilling and null until then, so refreshPurchaseState and
     * launchPurchaseFlow must not be called first.
     */
    private static com.android.billingclient.api.BillingClient billingClient;
    /**
     * Replaced by each initBilling call; the listeners read it for preferences, toasts and
     * broadcasts.
     */
    private static Context appContext;

    //订阅产品ID
    private static final String monthProductId = "vip_dudu_games_1m";

    /**
     * Set only by a successful loadProductDetails query and null before that; getOfferToken and
     * launchPurchaseFlow both read it.
     */
    public static ProductDetails productDetails;

    public static final String SUB_MONTH_ID = "vip-dudu-kids-1m";
    public static final String SUB_YEAR_ID = "vip-dudu-kids-1y";

    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes this class,
     * and that thread must have one.
     */
    private static Handler handler = new Handler();
    private static boolean billingConnected;
    private static boolean noAdPurchased;
    private static final String noAdPrefKey = "already_buy_noad";

    /**
     * Uses only the first subscription offer, so productDetails needs at least one offer once it
     * is set.
     */
    public static  String getOfferToken(){
        if(productDetails == null){
            return null;
        }
        return productDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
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
        // Clears every pending runnable on the shared handler, including reconnection and
        // product-detail retries, so repeated calls do not stack timers.
        handler.removeCallbacksAndMessages(null);
        // The preference is read only while the flag is false, so an in-memory true is never
        // lowered here.
        if (!noAdPurchased) {
            noAdPurchased = context.getSharedPreferences(
                    "config", Context.MODE_MULTI_PROCESS).getBoolean(noAdPrefKey, false);
        }
        // Built once; later calls reuse the client and only start a new connection.
        if (billingClient == null) {
            billingClient = com.android.billingclient.api.BillingClient.newBuilder(context)
                    .setListener(purchaseListener)
                    .enablePendingPurchases()
                    .build();
        }
        billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                // 0 is the library's OK response code; any other result leaves billingConnected
                // unchanged.
                if (billingResult.getResponseCode() == 0) {
                    // Passing a null callback to loadProductDetails turns on its automatic
                    // 30-second retry when the query fails.
                    billingConnected = true;
                    // 刷新产品信息
                    loadProductDetails(null);
                    // 刷新购买信息
                    refreshPurchaseState();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The retry reruns all of initBilling, including the preference read and the
                // clearing of pending runnables.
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
    private static PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(
                com.android.billingclient.api.BillingResult billingResult,
                List<Purchase> list) {
            // Only the first purchase in the list is examined.
            if (billingResult.getResponseCode() == 0 && list != null && list.size() > 0) {
                Purchase purchase = list.get(0);
                // State 1 is PURCHASED in the library; only such purchases not yet acknowledged
                // are acknowledged here.
                if (purchase.getPurchaseState() == 1
                        && !purchase.isAcknowledged()) {
                    com.android.billingclient.api.AcknowledgePurchaseParams acknowledgePurchaseParams =
                            com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(list.get(0).getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                            new com.android.billingclient.api.AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(@NonNull com.android.billingclient.api.BillingResult billingResult) {
                                    // 确认结果不做处理
                                    billingResult.getResponseCode();
                                }
                            });
                }
            }
            // purchased ignores the acknowledgement outcome, and response code 7, item already
            // owned, also sets the flag even with an empty list.
            boolean purchased = billingResult.getResponseCode() == 0
                    && list != null && list.size() > 0
                    && list.get(0).getPurchaseState() == 1;
            if (purchased
                    || billingResult.getResponseCode() == 7) {
                noAdPurchased = true;
                appContext.getSharedPreferences(
                        "config", Context.MODE_MULTI_PROCESS).edit().putBoolean(noAdPrefKey, true).apply();
                notifyNoAdBought();
            } else if (billingResult.getResponseCode() == 0) {
                //购买尚未完成（如待处理），等待后续查询购买状态
            } else if (billingResult.getResponseCode() == 1) {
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
        // When not connected it restarts the connection and reports failure at once; initBilling's
        // success path later calls this again with a null callback.
        if (!billingConnected) {
            initBilling(appContext);
            if(callback!=null) {
                callback.onFailure();
            }
            return;
        }
        // Drops any queued runnable, including an earlier retry, so at most one delayed query is
        // pending.
        handler.removeCallbacksAndMessages(null);
        // 要查询的产品列表
        List<QueryProductDetailsParams.Product> skuList = new ArrayList<>();
        skuList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(monthProductId)
                        .setProductType("subs")
                        .build());
        QueryProductDetailsParams params =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(skuList)
                        .build();
        // 执行查询操作
        billingClient.queryProductDetailsAsync(params,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(
                            com.android.billingclient.api.BillingResult billingResult,
                            List<ProductDetails> productDetailsList) {
                        Log.i("productDetailsList", productDetailsList.toString());
                        Log.i("billingResult", billingResult.toString());
                        // Keeps only the first product returned.
                        if (billingResult.getResponseCode() == 0 && !productDetailsList.isEmpty()) {
                            productDetails = productDetailsList.get(0);
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            // Failures retry only when no callback was given and no details were
                            // ever loaded: a first failed call with null retries every 30 seconds
                            // until it succeeds, while a call with a callback just reports
                            // onFailure.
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
        // Overwrites the flag and the stored preference only on an OK response; any error keeps
        // the previous values.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(
                        "subs")
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(
                            com.android.billingclient.api.BillingResult billingResult,
                            List<Purchase> list) {
                        // 如果获取正常，那么就用获取的信息，如果获取失败，那么还是用原有的信息
                        if (billingResult.getResponseCode() == 0) {
                            // 处理列表为空的情况
                            if (list == null || list.size()==0) {
                                noAdPurchased = false;
                                appContext.getSharedPreferences(
                                        "config", Context.MODE_MULTI_PROCESS).edit().putBoolean(noAdPrefKey, false).apply();
                                return;
                            }
                            // 处理列表中第一个为不是购买成功状态的情况
                            if (list.get(0).getPurchaseState() != 1) {
                                // The first purchase decides: a pending or otherwise not purchased
                                // state clears the flag just like an empty list.
                                noAdPurchased = false;
                                appContext.getSharedPreferences(
                                        "config", Context.MODE_MULTI_PROCESS).edit().putBoolean(noAdPrefKey, false).apply();
                                return;
                            }
                            // 处理列表中第一个为购买成功状态的情况
                            if (list.get(0).getPurchaseState() == 1) {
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
        // The intent names only an action, with no package or component.
        Intent intent = new Intent();
        intent.setAction(BUY_NOAD_ACTION);
        appContext.sendBroadcast(intent);
    }

    /**
     * 立即购买的流程
     * @param activity
     */
    public static void launchPurchaseFlow(Activity activity,ProductDetails.SubscriptionOfferDetails oneOfferDetail) {
        // The offer token comes from the caller's offer, but the details come from the static
        // productDetails, which loadProductDetails must have set.
        List<com.android.billingclient.api.BillingFlowParams.ProductDetailsParams> productItemList =
                new ArrayList<>();
        productItemList.add(
                com.android.billingclient.api.BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setOfferToken(oneOfferDetail.getOfferToken())
                          .setProductDetails(productDetails)
                        .build());
        com.android.billingclient.api.BillingFlowParams flowParams =
                com.android.billingclient.api.BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productItemList)
                        .setIsOfferPersonalized(true)
                        .build();
        // The outcome is delivered later to purchaseListener, not returned from this call.
        billingClient.launchBillingFlow(activity, flowParams);

    }

    /**
     * Package-private, so only classes in this package can trigger the broadcast directly.
     */
    static void notifyNoAdBought() {
        sendBuyNoAdBroadcast();
    }

    /**
     * Returns the in-memory flag, which stays false until initBilling reads the preference or a
     * purchase or query sets it.
     */
    public static boolean isNoAdPurchased() {
        return noAdPurchased;
    }

}
