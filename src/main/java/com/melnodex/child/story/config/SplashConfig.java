/*
 * Splash ad settings, off by default with a 300 interval; setSrctype maps a numeric platform code
 * through AdPlatform.getPlt.
 */
package com.melnodex.child.story.config;

import java.io.Serializable;

public class SplashConfig implements Serializable {
    public boolean enable = false;
    public AdPlatform srctype = AdPlatform.TT;
    public boolean back_enable = false;

    public int interval = 300;

    public String  appid = "YOUR_TT_APP_ID";
    public String  posid = "YOUR_SPLASH_POS_ID";

    public int skipad;

    public void setSrctype(int value) {
        this.srctype = AdPlatform.getPlt(value);
    }
}
