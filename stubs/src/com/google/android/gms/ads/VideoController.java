// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not in this build: ads never load.
package com.google.android.gms.ads;

/** Controls the video of an ad. No ad loads here, so there is never a video to control. */
public final class VideoController {

    private VideoController() {
    }
}
