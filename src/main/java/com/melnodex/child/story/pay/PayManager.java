/*
 * Coordinates purchases and the server checks that follow them. buyAlbum picks a channel, asks the
 * server for an order and hands the response to that channel's startPay. When a channel reports
 * success, onPayFinished notifies pay observers and polls the server until the order is settled.
 * syncOrder polls a signing result and, once signed, runs the same order check; both polling loops
 * block their thread and share syncCounters.
 */
package com.melnodex.child.story.pay;

import android.app.Activity;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.gson.StudyBean;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.ObserverType;
import com.melnodex.child.story.messagemgr.events.ProgressEvents;
import com.melnodex.child.story.messagemgr.events.StudyEvents;
import com.melnodex.child.story.pay.PayChannelImpl.AliPayChannel;
import com.melnodex.child.story.pay.PayChannelImpl.WxPayChannel;
import com.melnodex.child.story.pay.data.PayChannelType;
import com.melnodex.child.story.pay.data.PayOrder;
import com.melnodex.child.story.util.VipResCacheUtil;
import com.melnodex.core.thread.ThreadPool;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;

import com.melnodex.child.story.messagemgr.observer.PayObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

public class PayManager {

    private static final String logTag = "c";
    /**
     * Order waiting for its signing result; syncPendingOrder starts a sync for it and then clears
     * it.
     */
    private static PayOrder pendingOrder;

    public static final int PAY_TYPE_VIP = 1;
    public static final int PAY_TYPE_DUO = 2;
    public static final int PAY_TYPE_ALBUM = 3;
    public static final int PAY_TYPE_SINGLE = 4;
    public static final int PAY_TYPE_STUDY = 5;//智慧学习

    private static int syncType;

    //根据订单号向服务器轮询签约结果，微信订单只查询一次
    public static void syncOrder(final PayOrder payOrder) {
        // Orders without a trade id are skipped, since the id keys both the sign request and the
        // attempt counter.
        if (payOrder == null || StringUtils.isEmpty(payOrder.getTradeId())) {
            return;
        }
        final String tradeId = payOrder.getTradeId();
        ToastUtils2.showToast("正在同步数据，请稍候");
        ThreadPool.execute(ThreadPool.TaskType.NET, new Runnable() {
            @Override
            public void run() {
                // WeChat gets one attempt and other channels five, each after a 500 ms sleep, so
                // an Alipay order is tried for about 2.5 s at most.
                if (payOrder.getChannel() == PayChannelType.Wx) {
                    syncCounters.put(tradeId, 1);
                } else {
                    syncCounters.put(tradeId, 5);
                }
                while (syncCounters.get(tradeId) > 0) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                    Logger.debug("pay", "尝试同步服务数据：" + syncCounters.get(tradeId));
                    // The last argument is true only on the final attempt, when the counter is 1.
                    RequestParams params = ServerApi.signContract(payOrder.getChannel(), tradeId,  syncCounters.get(tradeId) == 1);
                    // The loop relies on executeSync calling the listener before it returns, so a
                    // counter set to 0 inside the listener is seen by the decrement below.
                    JsonRequestFactory.createJsonRequest().executeSync(params, null, false, new NetworkCallbacks.RemoteListener<JSONObject>() {
                        @Override
                        public void onRemote(JSONObject response) {
                            if (response != null) {
                                Logger.debug("paytrace", "response::" + response.toString());
                                int retCode = JsonUtils2.getInt(response, "retCode", 0);
                                if (retCode == 0) { //数据异常，等待重新尝试
                                    if (syncCounters.get(tradeId) == 1) {
                                        ToastUtils2.showToast("数据未同步成功，请稍候");
                                    }
                                    return;
                                }
                                // Any nonzero code is final: the 0 set here becomes -1 after the
                                // decrement and ends the loop. Only retCode 0 or a null response
                                // lets the count run down.
                                syncCounters.put(tradeId, 0);
                                if (retCode != 200) {
                                    ToastUtils2.showToast("支付未完成");
                                    return;
                                }

                                String tid = JsonUtils2.getString(response, "tid", "");
                                // The response's tid, not the original trade id, is what
                                // syncServerDefault then polls, on this same pool thread.
                                if (!StringUtils.isEmpty(tid)) {
                                    ToastUtils2.showToast("签约成功");
                                    syncServerDefault(tid, payOrder.isUserBuy());
                                } else {
                                    ToastUtils2.showToast("数据异常，请稍后重试");
                                }

                            }
                        }

                        @Override
                        public void onRemoteEmpty() {
                        }
                    }, new NetworkCallbacks.ErrorListener() {
                        // Network errors only show a toast; the attempt is still spent and the
                        // loop tries again.
                        @Override
                        public void onError(HttpResult result) {
                            ToastUtils2.showToast("服务访问异常，请检查网络设置或稍后查看结果");
                        }
                    }, true);
                    syncCounters.put(tradeId, syncCounters.get(tradeId) - 1);
                }
            }
        });
    }

    /**
     * Broadcasts the channel and outcome to pay observers through MessageManager; onPayFinished
     * calls it for both success and failure.
     */
    public static void notifyPayState(final PayChannelType channel, final boolean success) {
        MessageManager.getInstance().notifyObservers(ObserverType.OBSERVER_PAY, new MessageManager.MessageCallback<PayObserver>() {
            @Override
            public void invoke() {
                observer.onPayStateChanged(channel, success);
            }
        });
    }

    public static void clearPendingOrder() {
        PayManager.pendingOrder = null;
    }

    /**
     * Any value other than Ali, null included, gives the WeChat channel, so this never returns
     * null.
     */
    private static PayChannel createChannel(PayChannelType channel) {
        if (channel == PayChannelType.Ali) {
            return new AliPayChannel();
        } else {
            return new WxPayChannel();
        }
    }

    /**
     * Returns true when a sync was started. The field is cleared at once, so a repeat call returns
     * false while the started sync keeps its own reference.
     */
    public static boolean syncPendingOrder() {
        if (pendingOrder != null && !StringUtils.isEmpty(pendingOrder.getTradeId())) {
            syncOrder(pendingOrder);
            clearPendingOrder();
            return true;
        }
        return false;
    }

    /**
     * Remaining attempts per trade id, shared by both polling loops; each loop ends when the entry
     * for its id drops to 0 or below.
     */
    private static HashMap<String, Integer> syncCounters = new HashMap<>();

    /**
     * Blocks the calling thread for up to five checks with growing waits: counter 5 sleeps 500 ms,
     * 4 sleeps 700, then 900, 1100 and 1300, about 4.5 s in all.
     */
    public static void syncServerData(final String tradeId, final boolean isUserBuy, final int payType) {
        syncCounters.put(tradeId, 5);
        while (syncCounters.get(tradeId) > 0) {
            try {
                Thread.sleep(200 * (5 - syncCounters.get(tradeId)) + 500);
            } catch (InterruptedException e) {
            }
            Logger.debug("pay", "尝试同步服务数据：" + syncCounters.get(tradeId));
            RequestParams params = ServerApi.checkPayOrder(tradeId);
            JsonRequestFactory.createJsonRequest().executeSync(params, null, false, new NetworkCallbacks.RemoteListener<JSONObject>() {
                @Override
                public void onRemote(JSONObject response) {
                    if (response != null) {
                        int retCode = JsonUtils2.getInt(response, "retCode", 0);
                        if (retCode == 0) { //数据异常，等待重新尝试
                            return;
                        }
                        // Any nonzero code ends polling. 200 is success, 1 to 198 means
                        // unfinished, and everything else, including 199, negatives and codes
                        // above 200, is a failure.
                        syncCounters.put(tradeId, 0);
                        if (retCode == 200) {
                            Logger.debug("pay", "支付成功");
                            // Only study purchases do extra work. The list field is parsed into
                            // StudyBean objects, or an empty list when absent. The VIP cache is
                            // then cleared and the list is posted on EventBus.
                            if (payType == PAY_TYPE_STUDY) {
                                JSONArray dataArr = JsonUtils2.getArray(response, "list");
                                List<StudyBean> data = null;
                                if (dataArr != null) {
                                    data = GsonHelper.getGson().fromJson(dataArr.toString(), new TypeToken<List<StudyBean>>() {
                                    }.getType());
                                } else {
                                    data = new ArrayList<>();
                                }
                                VipResCacheUtil.clearHttpCache();
                                EventBus.getDefault().post(new StudyEvents.StudyListEvent(data));
                            }
                        } else if (retCode > 0 && retCode < 199) {
                            ToastUtils2.showToast("支付未完成");
                            Logger.debug("pay", "支付未完成");
                        } else {
                            ToastUtils2.showToast(getAppString(R.string.pay_fail));
                            Logger.debug("pay", "支付失败:" + JsonUtils2.getString(response, "errMsg", "未知错误"));
                        }

                    }

                }

                @Override
                public void onRemoteEmpty() {
                }
            }, new NetworkCallbacks.ErrorListener() {
                // Errors are silent here; the attempt is still used up.
                @Override
                public void onError(HttpResult result) {

                }
            }, true);
            syncCounters.put(tradeId, syncCounters.get(tradeId) - 1);
        }
    }

    /**
     * Uses the VIP type, so no study list is parsed or posted.
     */
    public static void syncServerDefault(final String tradeId, final boolean isUserBuy) {
        syncServerData(tradeId, isUserBuy, PAY_TYPE_VIP);
    }

    /**
     * A failure only notifies observers; success also posts a SeekEvent and then polls the server
     * for the order.
     */
    public static void onPayFinished(PayChannelType channel, final String tradeId, boolean success, final boolean isUserBuy, final int payType) {
        if (!success) {
            notifyPayState(channel, success);
            return;
        }
        notifyPayState(channel, success);
        EventBus.getDefault().post(new ProgressEvents.SeekEvent());
        // syncServerData sleeps and blocks, so a main-thread caller moves it to the network pool;
        // callers already off the main thread run it inline.
        if (Thread.currentThread().getId() == App.getMainThreadId()) {
            ThreadPool.execute(ThreadPool.TaskType.NET, new Runnable() {
                @Override
                public void run() {
                    syncServerData(tradeId, isUserBuy, payType);
                }
            });
        } else {
            syncServerData(tradeId, isUserBuy, payType);
        }
    }


    public static void buyAlbum(final Activity activity, PayChannelType channel, long rid, String sourceKey, int tpNums, int crid, int page, int pos, int exFlag) {
        final PayChannel payChannel = createChannel(channel);
        if (payChannel == null) {
            ToastUtils2.showError(getAppString(R.string.pay_channel_unable));
            return;
        }
        if (!payChannel.isClientInstalled(activity)) {
            return;
        }
        final DuoUser user = UserManager.getInstance().getCurrentUser();
        // The single resource id is wrapped in a one-element array; a null result means the
        // parameters could not be built.
        RequestParams params = ServerApi.createPayOrder(channel, user.getUid(), user.getOpenId(), new long[]{rid}, user.getName(), sourceKey, tpNums, crid, page, 0, pos, exFlag);
        if (params == null) {
            ToastUtils2.showError(getAppString(R.string.pay_fail));
            return;
        }
        JsonRequestFactory.createJsonRequest().executePost(params, null, false, new NetworkCallbacks.RemoteListener<JSONObject>() {
            @Override
            public void onRemote(JSONObject response) {
                int retCode = JsonUtils2.getInt(response, "retCode", 0);
                // 3002 means the resource is already owned, so no payment starts. Any other code
                // goes to the channel, which checks retCode itself.
                if (retCode == 3002) {
                    ToastUtils2.showToast("您已购买该资源");
                    return;
                }
                Logger.debug(logTag, "album: " + response);
                // Marked as a user purchase of type PAY_TYPE_STUDY, so a confirmed payment later
                // refreshes the study list in syncServerData.
                payChannel.startPay(activity, response, true, PAY_TYPE_STUDY);
            }

            @Override
            public void onRemoteEmpty() {
                ToastUtils2.showError(getAppString(R.string.pay_order_start));
            }
        }, new NetworkCallbacks.ErrorListener() {
            // Shows the order failure, then lets the channel log its analytics event.
            @Override
            public void onError(HttpResult result) {
                ToastUtils2.showError(getAppString(R.string.pay_order_fail));
                payChannel.onNetworkError();
            }
        }, true, false);
    }

    /**
     * Resolves through the application's resources, so strings load without an Activity.
     */
    private static String getAppString(int resId) {
        return App.getInstance().getResources().getString(resId);
    }

}
