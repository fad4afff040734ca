// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not in this build: ads never load.
package com.google.android.gms.ads.mediation;

/** A mediation network's banner adapter (a type only: no adapter runs here). */
public interface MediationBannerAdapter {
}
