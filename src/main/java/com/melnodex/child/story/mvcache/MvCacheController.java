/*
 * Declares the controls a video cache manager offers. These are global pause, resume and cancel of
 * downloads, start, stop, update and delete per item and quality, and queries about whether an
 * item is cached, finished, playable offline, where its file lies and whether the cache is full or
 * limited to Wi-Fi.
 */
package com.melnodex.child.story.mvcache;

import com.melnodex.child.story.data.CommonBean;

public interface MvCacheController {

    /** Error codes. */
    int ERROR_URL_EMPTY = 1;
    int ERROR_LOCALURL_EMPTY = 2;
    int ERROR_NETWORK_ERROR = 3;
    int ERROR_FILEIO_ERROR = 4;

    void clearCache();

    boolean isDownloading();

    void pauseAll();

    boolean isPaused();

    void resumeAll();

    void cancelAll();

    boolean checkCacheReady(CommonBean mv, String quality, long size);

    boolean hasCache(CommonBean mv);

    String getCachePath(CommonBean mv, String quality);

    boolean isCached(CommonBean mv, String quality);

    boolean isCacheFinished(CommonBean mv, String quality);

    int getCacheCount();

    void startCache(CommonBean mv, String quality);

    void stopCache(CommonBean mv, String quality);

    boolean isCacheEnabled();

    boolean isCacheFull();

    boolean canPlayOffline(CommonBean mv);

    boolean deleteCache(CommonBean mv, String quality);

    boolean isWifiOnly();

    void updateCache(CommonBean mv, String quality);
}
