/*
 * Banner settings: a master switch, a skipad value, and separate slot settings for the left and
 * right positions.
 */
package com.melnodex.child.story.config;

import java.io.Serializable;

public class BannerConfig implements Serializable {
    public boolean enable = false;
    public int skipad;
    public AdSlotConfig left = new AdSlotConfig();
    public AdSlotConfig right = new AdSlotConfig();
}
