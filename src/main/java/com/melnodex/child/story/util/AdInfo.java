package com.melnodex.child.story.util;

import com.melnodex.child.story.config.AdPlatform;

/**
 * One ad request's result in a banner bidding round: the platform that answered, its bid price
 * and whether an ad was filled (STATE_LOADED) or not (STATE_FAILED).
 */
public class AdInfo {
    /**
     * States start at 1, so a zero state means neither failed nor loaded.
     */
    public static final int STATE_FAILED = 1;
    public static final int STATE_LOADED = 2;

    public AdPlatform platform;
    public int price;
    public int state;

    public AdInfo(AdPlatform platform, int state, int price) {
        this.platform = platform;
        this.state = state;
        this.price = price;
    }
}
