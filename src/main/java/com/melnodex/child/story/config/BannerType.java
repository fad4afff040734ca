/*
 * Maps the numeric banner style codes 1 and 2 to enum constants.
 */
package com.melnodex.child.story.config;

public enum  BannerType {
    BANNER(1),
    FEED(2);
    public int value;

    BannerType(int value) {
        this.value = value;
    }

    /**
     * Any code other than 1 falls back to FEED, e.g. 0 or 5.
     */
    public static BannerType getBannerType(int value) {
        switch (value) {
            case 1:
                return BANNER;
            case 2:
                return FEED;
            default:
                return FEED;
        }
    }
}
