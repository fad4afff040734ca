/*
 * Maps the feed layout codes 1 and 2 to enum constants, keeping each code in value.
 */
package com.melnodex.child.story.config;

public enum FeedType {
    IMAGE_LEFT(1),
    ALL_IMAGE(2);

    public int value;

    FeedType(int value) {
        this.value = value;
    }

    /**
     * Unknown codes such as 0 or 3 return ALL_IMAGE.
     */
    public static FeedType getFeedType(int value) {
        switch (value) {
            case 1:
                return IMAGE_LEFT;
            case 2:
                return ALL_IMAGE;
            default:
                return ALL_IMAGE;
        }
    }

}
