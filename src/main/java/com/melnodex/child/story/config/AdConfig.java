/*
 * Holds the global ad switch plus the splash and banner settings, all disabled by default.
 */
package com.melnodex.child.story.config;

import java.io.Serializable;

public class AdConfig implements Serializable {
    public boolean enable = false;
    public SplashConfig splash = new SplashConfig();
    public BannerConfig banner = new BannerConfig();
}
