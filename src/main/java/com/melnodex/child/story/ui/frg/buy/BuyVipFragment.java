/*
 * Drives a VIP purchase web page hosted by the base buy fragment. It supplies the page URL and a
 * javascript request call built from the current user, and it reacts to method names the page
 * sends. It turns the page's JSON buy result into a payment start. When the result names no usable
 * channel, a popup asks the user for one, and the popup's callback runs the same handlePayChannel
 * path.
 */
package com.melnodex.child.story.ui.frg.buy;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.ObserverType;
import com.melnodex.child.story.messagemgr.events.StudyEvents;
import com.melnodex.child.story.pay.data.PayChannelType;
import com.melnodex.child.story.ui.view.popup.PayChannelPopup;
import com.melnodex.core.utils.JsonUtils2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class BuyVipFragment extends BaseBuyFrg {

    /**
     * 解析购买参数，按支付渠道发起支付
     */
    @Override
    protected void handleBuyResult(String result) {
        try {
            JSONObject jo = new JSONObject(result);
            // A missing or zero gid means there is nothing to buy, so the result is dropped before
            // any channel lookup.
            final int gid = JsonUtils2.getInt(jo, "gid", 0);
            if (gid == 0)
                return;
            String channel = JsonUtils2.getString(jo, "channel", "");
            // Any positive isContract value counts as true; 0 or a missing key gives false.
            final boolean isContract = JsonUtils2.getInt(jo, "isContract", 0) > 0;
            final PayChannelType payChannel = PayChannelType.parse(channel);
            // A null channel from parse is treated as no channel chosen and sends the user to the
            // popup; any parsed channel pays directly.
            if (payChannel == null) {
                // 用户没有选中渠道，弹出渠道选择框
                PayChannelPopup.getInstance(getHostActivity(), new PayChannelPopup.OnChannelSelectedListener() {
                    @Override
                    public void onPayChannelSelected(PayChannelType selectedChannel) {
                        // gid and isContract are final so this anonymous listener can capture them
                        // for use after the popup closes.
                        handlePayChannel(selectedChannel, gid, isContract);
                    }
                }).show(rootView);
            } else {
                handlePayChannel(payChannel, gid, isContract);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MessageManager.getInstance().attach(ObserverType.OBSERVER_PAY, payObserver);
    }

    @Override
    protected String getTitle() {
        return "我的VIP";
    }

    @Override
    protected String getSubtitle() {
        return "";
    }

    @Override
    protected String getBaseUrl() {
        return "https://pay.example/baby/pay/buyvip.php?";
    }

    @Override
    protected void handleJsMethod(String method) {
        Logger.d("TAG", "method: " + method);
        if (method.equals("buycoin")) {
            // After a "buycoin" call this page stops receiving pay messages until onResume attaches the
            // observer again.
            MessageManager.getInstance().detach(ObserverType.OBSERVER_PAY, payObserver);
        }
    }

    @Override
    protected String buildRequestUrl(DuoUser mCurDUser) {
        // Builds a javascript: URL that calls the page's request function with name, icon, VIP
        // flag and VIP time; name, icon and time are quoted, the flag is written bare as true or
        // false.
        return "javascript:request('" + mCurDUser.getName()
                + "','" + mCurDUser.getIcon() + "',"
                + mCurDUser.hasVipOrPaid() + ",'"
                + mCurDUser.getVipTime() + "',')";
    }

    /**
     * 用户充值消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBuyCoin(StudyEvents.ErrorEvent event) {
        Logger.d("TAG", "onBuyCoin");
        // EventBus delivers this on the main thread, so the page reload can touch views directly.
        refreshPage();
    }

    private void handlePayChannel(PayChannelType payChannel, long gid, boolean isContract) {
        startPay(payChannel);
    }
}
