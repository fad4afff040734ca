// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not in this build: ads never load.
package com.google.android.gms.ads;

/** Size of a banner in dp. */
public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
