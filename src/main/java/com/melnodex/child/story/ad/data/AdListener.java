package com.melnodex.child.story.ad.data;

/**
 * Answer of a native ad request: either an ad, or an error code when nothing was filled.
 */
public interface AdListener {

    /**
     * The ad to show; its show and click reports go back through the AdItem itself.
     */
    void onAdLoaded(AdItem adItem);

    void onAdError(int code);
}
