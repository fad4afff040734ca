/*
 * Holds an app id, position id, visibility flag and platform for one placement, starting disabled
 * with AdPlatform.GDT; setPlatform maps a numeric code through AdPlatform.getPlt.
 */
package com.melnodex.child.story.config;

public class DomainConfig {
    public boolean enabled = false;

    public String appId = "YOUR_GDT_APP_ID";
    public String posId = "YOUR_GDT_POS_ID";
    public boolean visible = true;
    public AdPlatform platform = AdPlatform.GDT;

    public void setPlatform(int value) {
        platform = AdPlatform.getPlt(value);
    }
}
