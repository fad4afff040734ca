package com.melnodex.games.aiword.utils;

import android.media.MediaPlayer;

/** Gets the next sentence's audio ready ahead of time, so reading starts without a wait. */
public class AudioPlayer2 {

    private static MediaPlayer preloaded;

    /**
     * The earlier player is released first, so at most one is held. A null or empty url only
     * clears it.
     */
    public static synchronized void preload(String url) {
        if (preloaded != null) {
            preloaded.release();
            preloaded = null;
        }
        if (url == null || url.isEmpty()) {
            return;
        }
        try {
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(url);
            mp.prepareAsync();
            // Stored only after prepareAsync starts. If anything before that throws, preloaded
            // stays null.
            preloaded = mp;
        } catch (Exception ignored) {
        }
    }
}
