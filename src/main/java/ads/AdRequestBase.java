/*
 * Holds the parameters of one ad request in final fields that the constructor sets once and
 * subclasses read directly. The constructor neither checks nor changes any argument, so a null
 * context, id or bundle is stored as null.
 */
package ads;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

/**
 * Request parameters shared by the banner, interstitial and ad-manager requests, kept as given.
 */
public class AdRequestBase {
    protected final Context context;
    protected final String adUnitId;
    protected final Bundle networkExtras;
    protected final Bundle serverParameters;
    protected final boolean isTesting;
    protected final Location location;
    /**
     * Both tags stay raw ints; no range is applied here, so any value passes through to whoever
     * reads them.
     */
    protected final int tagForChildDirectedTreatment;
    protected final int tagForUnderAgeOfConsent;
    protected final String maxAdContentRating;
    protected final String biddingAdFormat;

    public AdRequestBase(Context context, String adUnitId, Bundle networkExtras, Bundle serverParameters,
            boolean isTesting, Location location, int tagForChildDirectedTreatment, int tagForUnderAgeOfConsent,
            String maxAdContentRating, String biddingAdFormat) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.networkExtras = networkExtras;
        this.serverParameters = serverParameters;
        this.isTesting = isTesting;
        this.location = location;
        this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
        this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
        this.maxAdContentRating = maxAdContentRating;
        this.biddingAdFormat = biddingAdFormat;
    }
}
