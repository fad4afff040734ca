/*
 * A lazily created singleton holds one MediaPlayer. Each play call first releases the current
 * player, then builds a new one from a raw resource or a URL, prepares it asynchronously and
 * starts it once it is ready. Listener callbacks report start, end and errors, and pause, resume
 * and stop act on whichever player is current. All methods that change state synchronize on the
 * instance.
 */
package com.melnodex.games.aiword.utils;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import androidx.annotation.NonNull;

import com.melnodex.child.story.App;

/**
 * The picture-book part's single voice player: a raw sound or a URL, one at a time; a new sound stops the last.
 */
public class SoundPlayer {

    /** Called as the sound starts, ends or fails. */
    public interface PlaybackListener {
        void onPrepared(@NonNull MediaPlayer mediaPlayer);

        void onError(Exception e);

        void onCompletion(@NonNull MediaPlayer mediaPlayer);
    }

    private static SoundPlayer instance;

    /**
     * Null when nothing is loaded; replaced on every play and released by stop.
     */
    private MediaPlayer player;

    public static synchronized SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    public void play(int rawId) {
        play(rawId, null);
    }

    public void playRaw(int rawId) {
        play(rawId, null);
    }

    public void playRes(int rawId) {
        play(rawId, null);
    }

    public void playRawWithCallback(int rawId, PlaybackListener listener) {
        play(rawId, listener);
    }

    public synchronized void play(int rawId, PlaybackListener listener) {
        stop();
        try {
            // Raw resources sit inside the package file, so the player gets that file's descriptor
            // plus the sound's offset and length.
            AssetFileDescriptor fd = App.getInstance().getResources().openRawResourceFd(rawId);
            player = new MediaPlayer();
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // Closing right after setDataSource is allowed, since MediaPlayer no longer needs the
            // caller's descriptor once the call returns.
            fd.close();
            start(listener);
        } catch (Exception e) {
            fail(listener, e);
        }
    }

    public void play(String url) {
        play(url, null);
    }

    public void playUrl(String url) {
        play(url, null);
    }

    public void playAudio(String url, PlaybackListener listener) {
        play(url, listener);
    }

    public void playWithListener(String url, PlaybackListener listener) {
        play(url, listener);
    }

    public synchronized void play(String url, PlaybackListener listener) {
        stop();
        // The previous sound is stopped even when the new URL is empty, and the listener then gets
        // an error instead of a prepared call.
        if (url == null || url.isEmpty()) {
            fail(listener, new IllegalArgumentException("no audio"));
            return;
        }
        try {
            player = new MediaPlayer();
            player.setDataSource(url);
            start(listener);
        } catch (Exception e) {
            fail(listener, e);
        }
    }

    private void start(final PlaybackListener listener) {
        final MediaPlayer mp = player;
        mp.setOnPreparedListener(p -> {
            p.start();
            if (listener != null) {
                listener.onPrepared(p);
            }
        });
        mp.setOnCompletionListener(p -> {
            if (listener != null) {
                listener.onCompletion(p);
            }
        });
        mp.setOnErrorListener((p, what, extra) -> {
            fail(listener, new Exception("play error " + what));
            // Returning true marks the error as handled, so MediaPlayer does not also call
            // onCompletion.
            return true;
        });
        mp.prepareAsync();
    }

    private void fail(PlaybackListener listener, Exception e) {
        if (listener != null) {
            listener.onError(e);
        }
    }

    public synchronized boolean isPlaying() {
        try {
            return player != null && player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public synchronized void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    public synchronized void resume() {
        if (player != null && !isPlaying()) {
            try {
                // Starting a player that is still preparing throws; the call is then dropped, and
                // the sound begins when preparation ends.
                player.start();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    public synchronized void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
