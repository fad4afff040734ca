/*
 * Settings for one banner ad slot, with defaults for every field; the int setters turn raw numeric
 * codes into enum values through each enum's lookup method.
 */
package com.melnodex.child.story.config;

import java.io.Serializable;

public class AdSlotConfig implements Serializable {
    public boolean enable = false;
    public AdPlatform srctype = AdPlatform.TT;

    public int interval = 30;
    public BannerType type = BannerType.BANNER; // 广告样式类型，1-banner，2-feed
    public FeedType showtype = FeedType.IMAGE_LEFT; // feed广告类型 1-左图 2-大图
    public int capacity = 3;
    public int[] anim = { 1, 2, 3, 4 };
    public boolean close;
    public String  appid = "YOUR_TT_APP_ID";
    public String  posid = "YOUR_BANNER_POS_ID";
    public int width = 240;
    public int height = 48;

    public int retry = 120;

    /**
     * Codes other than 1 and 2 give ALL_IMAGE, not the IMAGE_LEFT field default; e.g. 0 yields
     * ALL_IMAGE.
     */
    public void setShowtype(int value) {
        this.showtype = FeedType.getFeedType(value);
    }

    public void setSrctype(int value) {
        this.srctype = AdPlatform.getPlt(value);
    }

    /**
     * Any code other than 1 becomes FEED, e.g. 0 or 3.
     */
    public void setType(int value) {
        this.type = BannerType.getBannerType(value);
    }
}
