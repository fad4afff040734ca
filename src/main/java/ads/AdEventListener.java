/*
 * Callback pair reporting that an ad finished loading or failed with a message.
 */
package ads;

import androidx.annotation.NonNull;

public interface AdEventListener {
    void onAdLoaded();
    void onAdError(@NonNull String msg);
}
