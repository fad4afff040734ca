/*
 * Deprecated listener for banner ad events; each callback receives the MediationBannerAdapter that
 * raised it, and failures arrive either as an AdError or as a bare integer code.
 */
package ads;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.mediation.MediationBannerAdapter;

@Deprecated
public interface BannerAdListener {

  void onAdLoaded(@NonNull MediationBannerAdapter mediationBannerAdapter);

  void onAdFailedToLoad(
      @NonNull MediationBannerAdapter mediationBannerAdapter, @NonNull com.google.android.gms.ads.AdError error);

  /**
   * Integer-code form of load failure, kept deprecated beside the AdError form above.
   */
  @Deprecated
  void onAdFailedToLoadWithCode(
      @NonNull MediationBannerAdapter mediationBannerAdapter, int errorCode);

  void onAdOpened(@NonNull MediationBannerAdapter mediationBannerAdapter);

  void onAppEvent(
      @NonNull MediationBannerAdapter mediationBannerAdapter, @NonNull String name, @NonNull String info);

  void onAdClosed(@NonNull MediationBannerAdapter mediationBannerAdapter);

  void onAdClicked(@NonNull MediationBannerAdapter mediationBannerAdapter);

  void onAdLeftApplication(@NonNull MediationBannerAdapter mediationBannerAdapter);
}
