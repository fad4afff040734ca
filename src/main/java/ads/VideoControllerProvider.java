package ads;

import com.google.android.gms.ads.internal.client.t2_2;

/**
 * Exposes a video controller.
 */
public interface VideoControllerProvider {

    t2_2 getVideoController();
}
