// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not in this build: ads never load.
package com.google.android.gms.ads;

/** Result of loading a full-screen ad. */
public abstract class AdLoadCallback<AdT> {

    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
