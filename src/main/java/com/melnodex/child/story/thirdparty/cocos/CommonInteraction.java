package com.melnodex.child.story.thirdparty.cocos;

import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.ObserverType;
import com.melnodex.child.story.messagemgr.observer.PayObserver;
import com.melnodex.child.story.ui.activity.CocosGameActivity;
import com.melnodex.child.story.util.NoAdBilling;

/**
 * Calls shared by the games and the native screens: whether an ad banner may be shown, and the
 * request to buy VIP.
 */
public class CommonInteraction {

    /**
     * Whether a request to show (or hide) the ad banner should be carried out. Hiding always is;
     * showing only when the user has neither VIP nor the no-ads subscription.
     */
    public static boolean showADBanner(boolean show) {
        // A request to hide is always carried out, whatever the purchase state.
        if (!show) {
            return true;
        }
        return !NoAdBilling.isNoAdPurchased() && !UserManager.getInstance().isVip();
    }

    /**
     * Asks the pay observers to open the VIP purchase; from tells where the request came from,
     * and the running game's rid (0 outside a game) goes with it.
     */
    public static void BuyVip(final int from) {
        // NativeInteraction's rid is used only while a CocosGameActivity instance exists.
        final int rid = CocosGameActivity.Instance != null ? NativeInteraction.CURRENT_RID : 0;
        // Posted, so this may be called from any thread; the observers run later on the main
        // thread.
        MessageManager.getInstance().notifyObservers(ObserverType.OBSERVER_PAY,
                new MessageManager.MessageCallback<PayObserver>() {
                    @Override
                    public void invoke() {
                        // The source is "cocos_" plus from; for example, from 3 gives "cocos_3".
                        observer.onBuyVip("cocos_" + from, rid);
                    }
                });
    }
}
