package com.melnodex.child.story.util;

import android.media.MediaPlayer;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.App;

/**
 * Plays a short sound from res/raw, such as the spoken hint of the parent lock. One sound plays at
 * a time: a new one stops the one still playing.
 */
public class SoundPlayer {
    private static final String TAG = "SoundPlayer";
    private static MediaPlayer player;

    public static synchronized void playSound(int rawResId) {
        // The previous player is released first, so at most one MediaPlayer is held.
        stop();
        try {
            MediaPlayer mp = MediaPlayer.create(App.getInstance(), rawResId);
            // create gives null when the resource cannot be prepared. The sound is then skipped
            // without a log.
            if (mp == null) {
                return;
            }
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer finished) {
                    synchronized (SoundPlayer.class) {
                        // A newer sound may already have replaced this player. The field is
                        // cleared only when it still points to the finished one.
                        if (player == finished) {
                            player = null;
                        }
                    }
                    finished.release();
                }
            });
            player = mp;
            mp.start();
        } catch (Exception e) {
            Logger.e(TAG, "cannot play sound " + rawResId + ": " + e);
        }
    }

    private static void stop() {
        if (player != null) {
            try {
                // stop throws in some player states. release must run regardless.
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
    }
}
