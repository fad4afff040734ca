// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not in this build: ads never load.
package com.google.android.gms.ads;

/** Events of a banner {@link AdView}; every method does nothing unless overridden. */
public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
