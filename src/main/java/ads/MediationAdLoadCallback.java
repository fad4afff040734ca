/*
 * Load result for a mediated ad: onSuccess takes the loaded ad and returns its callback object,
 * while failures arrive as an AdError or a deprecated string.
 */
package ads;

import androidx.annotation.NonNull;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {

  @NonNull
  MediationAdCallbackT onSuccess(@NonNull MediationAdT adapter);

  @Deprecated
  void onFailure(@NonNull String error);

  void onAdError(@NonNull com.google.android.gms.ads.AdError error);
}
