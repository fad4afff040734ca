/*
 * Starts the main activity and waits for the servers, then asks NoAdBilling for product details
 * with a callback that records a failure. After waiting again, it asserts the failure, that no
 * purchase was recorded and that the banner call answers true.
 */
package com.melnodex.child.story.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.LocalServers;
import com.melnodex.child.story.thirdparty.cocos.CommonInteraction;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

/** The no-ads subscription: without a store nothing is bought, so the ads stay on. */
@RunWith(RobolectricTestRunner.class)
public class NoAdsTest {

    @BeforeClass
    public static void servers() throws Exception {
        LocalServers.start();
    }

    @Test
    public void theNoAdsPurchaseAnswersNotPurchasedAndAdsStayOn() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup().get();
        LocalServers.settle(1500);
        // A final local cannot be reassigned inside the anonymous callback, so the flag lives in
        // an AtomicBoolean.
        AtomicBoolean failed = new AtomicBoolean();
        NoAdBilling.loadProductDetails(new NoAdBilling.PurchaseCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                failed.set(true);
            }
        });
        // The callback may come later, so the flag is read only after this wait.
        LocalServers.settle(1500);
        assertTrue(failed.get());
        assertFalse(NoAdBilling.isNoAdPurchased());
        assertTrue(CommonInteraction.showADBanner(true));
    }
}
