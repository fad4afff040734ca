// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not in this build: ads never load.
package com.google.android.gms.ads.formats;

/** Options of an older native ad request (a type only). */
public final class NativeAdOptions {

    private NativeAdOptions() {
    }
}
