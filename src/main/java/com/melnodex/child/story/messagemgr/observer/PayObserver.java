package com.melnodex.child.story.messagemgr.observer;

import com.melnodex.child.story.messagemgr.MessageObserver;
import com.melnodex.child.story.pay.data.PayChannelType;

/**
 * 支付观察者（ObserverType.OBSERVER_PAY）：购买VIP请求与支付结果。
 */
public interface PayObserver extends MessageObserver {
    /**
     * 请求购买VIP
     *
     * @param src 购买来源
     * @param rid 来源资源id，没有时为0
     */
    void onBuyVip(String src, int rid);

    /**
     * 支付结果
     */
    void onPayStateChanged(PayChannelType channel, boolean success);
}
