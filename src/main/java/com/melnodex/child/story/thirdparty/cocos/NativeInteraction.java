package com.melnodex.child.story.thirdparty.cocos;

import com.melnodex.base.utils.MarketUtils;

/**
 * Native services the games and the ad views call: the rid of the game now running, and opening
 * an app's page in the app store.
 */
public class NativeInteraction {

    /** Resource id of the game CocosGameActivity runs now. */
    public static volatile int CURRENT_RID = 0;

    /**
     * Opens the store page of the package; without a store app nothing happens.
     */
    public static void OpenMarket(String pkgName) {
        // A null or empty name has no store page, so the call stops here and MarketUtils never
        // sees it.
        if (pkgName == null || pkgName.length() == 0) {
            return;
        }
        MarketUtils.openMarket(pkgName, null);
    }
}
