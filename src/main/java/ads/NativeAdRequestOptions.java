package ads;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * Older options interface for native ad requests. Exposes both the legacy and the current native
 * options.
 */
@Deprecated
public interface NativeAdRequestOptions extends AdRequestOptions {

  @Deprecated
  @NonNull
  com.google.android.gms.ads.formats.b_2 getNativeAdOptionsLegacy();

  @NonNull
  com.google.android.gms.ads.nativead.c_2 getNativeAdOptions();

  boolean shouldRequestMultipleImages();

  boolean shouldReturnUrlsForImageAssets();

  boolean isCustomClickGestureEnabled();

  @NonNull
  Map getExtrasMap();

  float getImageScale();
}
