/*
 * Deprecated request options for native ads, adding legacy and current NativeAdOptions, image
 * handling flags, an extras map and an image scale.
 */
package ads;

import androidx.annotation.NonNull;

import java.util.Map;

@Deprecated
public interface NativeAdRequestOptions extends AdRequestOptions {

  @Deprecated
  @NonNull
  com.google.android.gms.ads.formats.NativeAdOptions getNativeAdOptionsLegacy();

  @NonNull
  com.google.android.gms.ads.nativead.NativeAdOptions getNativeAdOptions();

  boolean shouldRequestMultipleImages();

  boolean shouldReturnUrlsForImageAssets();

  boolean isCustomClickGestureEnabled();

  /**
   * Raw Map, so keys and values reach callers untyped.
   */
  @NonNull
  Map getExtrasMap();

  float getImageScale();
}
