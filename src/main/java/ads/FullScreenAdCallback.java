/*
 * Interaction callbacks plus a report when a full-screen ad fails to show.
 */
package ads;

import androidx.annotation.NonNull;

public interface FullScreenAdCallback extends AdInteractionCallbacks {

  void onAdFailedToShow(@NonNull com.google.android.gms.ads.AdError adError);
}
