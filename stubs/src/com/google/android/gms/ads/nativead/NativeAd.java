// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not in this build: ads never load.
package com.google.android.gms.ads.nativead;

/** A native ad (a type only: none loads here). */
public abstract class NativeAd {

    /** An image asset of a native ad. */
    public abstract static class Image {
    }
}
