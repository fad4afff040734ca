// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads), which is not in this build: ads never load.
package com.google.android.gms.ads;

/** A request for an ad; it carries nothing the stand-in needs. */
public class AdRequest {

    /** Error code of a request that found no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /** Builds an {@link AdRequest}. */
    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
