/*
 * Request parameters for an ad that carries an explicit AdSize. Every targeting, consent and
 * bidding value goes to AdRequestBase, and only the size is kept in this class and exposed through
 * getAdSize.
 */
package ads;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class AdManagerRequest extends AdRequestBase {
    /**
     * Final and assigned once in the constructor, so the size of a built request cannot change.
     */
    private final com.google.android.gms.ads.AdSize adSize;

    /**
     * Unlike BannerAdRequest and InterstitialAdRequest, maxAdContentRating is marked non-null
     * here; location stays nullable.
     */
    public AdManagerRequest(
            @NonNull Context context,
            @NonNull String adUnitId,
            @NonNull Bundle networkExtras,
            @NonNull Bundle serverParameters,
            boolean isTesting,
            @Nullable Location location,
            int tagForChildDirectedTreatment,
            int tagForUnderAgeOfConsent,
            @NonNull String maxAdContentRating,
            @NonNull com.google.android.gms.ads.AdSize adSize,
            @NonNull String biddingAdFormat
    ) {
        // Passes the shared values in the base constructor's order; adSize is not among them and
        // is stored only after super returns.
        super(
                context,
                adUnitId,
                networkExtras,
                serverParameters,
                isTesting,
                location,
                tagForChildDirectedTreatment,
                tagForUnderAgeOfConsent,
                maxAdContentRating,
                biddingAdFormat);
        this.adSize = adSize;
    }

    @NonNull
    public com.google.android.gms.ads.AdSize getAdSize() {
        return adSize;
    }
}
