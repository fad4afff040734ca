/*
 * Exposes the VideoController for an ad that plays video.
 */
package ads;

import com.google.android.gms.ads.VideoController;

public interface VideoControllerProvider {

    VideoController getVideoController();
}
