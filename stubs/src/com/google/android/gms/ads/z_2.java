// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not in this build: ads never load.
package com.google.android.gms.ads;

/** A banner size of a fixed width whose height may range from heightMin to heightMax (dp). */
public class z_2 extends AdSize {

    public z_2(int width, int heightMin, int heightMax) {
        super(width, heightMax);
    }
}
