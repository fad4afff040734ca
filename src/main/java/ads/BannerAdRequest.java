/*
 * Banner ad request that adds no state or behaviour to AdRequestBase. Its constructor forwards all
 * ten arguments to the base unchanged and in the same order.
 */
package ads;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class BannerAdRequest extends AdRequestBase {

  /**
   * Parameters are non-null by default through the class annotation; location and
   * maxAdContentRating are the two marked nullable and are handed on as given.
   */
  public BannerAdRequest(
      @NonNull Context context,
      @NonNull String adUnitId,
      @NonNull Bundle networkExtras,
      @NonNull Bundle serverParameters,
      boolean isTesting,
      @Nullable Location location,
      int tagForChildDirectedTreatment,
      int tagForUnderAgeOfConsent,
      @Nullable String maxAdContentRating,
      @NonNull String biddingAdFormat
  ) {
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
  }
}
