/*
 * Deprecated size with fixed width and a height range, forwarded to z_2.
 */
package ads;

@Deprecated
public final class FlexibleAdSize extends com.google.android.gms.ads.z_2 {

  public FlexibleAdSize(int width, int heightMin, int heightMax) {
    super(width, heightMin, heightMax);
  }
}
