package com.melnodex.child.story.media;

import android.view.SurfaceHolder;

/**
 * Base of the video players the MV screens drive (SystemVideoView). It keeps the last play state
 * the subclass announced through notifyStateChanged and the one event listener.
 * State codes: -1 error, 0 idle, 1 preparing, 2 prepared, 3 paused, 4 playing, 5 completed.
 */
public abstract class AbstractVideoPlayer {

    /**
     * These repeat two of the state codes listed above, and only the ones this class compares
     * against.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_COMPLETED = 5;

    /** Events of one player; every method gets the player that raised it. */
    public interface PlaybackEventListener {
        /** Returns true when the error was handled, so the player does not go on to completion. */
        boolean onError(AbstractVideoPlayer player, int what, int extra);

        void onVideoSizeChanged(AbstractVideoPlayer player, int width, int height);

        void onInfo(AbstractVideoPlayer player, int what, int extra);

        void onPrepared(AbstractVideoPlayer player);

        void onCompletion(AbstractVideoPlayer player);

        void onBufferingUpdate(AbstractVideoPlayer player, int percent);

        /** The new state is read back with getPlayState(). */
        void onStateChanged(AbstractVideoPlayer player);
    }

    protected PlaybackEventListener playbackListener;
    /**
     * Volatile so that getPlayState and isCompleted, called from other threads, see the last state
     * the subclass announced.
     */
    private volatile int playState = STATE_IDLE;
    private volatile boolean stopped;

    public void setPlaybackListener(PlaybackEventListener listener) {
        this.playbackListener = listener;
    }

    /** Records the state and tells the listener. */
    protected void notifyStateChanged(int state) {
        // The state is stored before the listener runs, because onStateChanged reads it back
        // through getPlayState.
        this.playState = state;
        // The listener is read once into a local, so a setPlaybackListener(null) between the check
        // and the call cannot cause a NullPointerException.
        PlaybackEventListener l = playbackListener;
        if (l != null) {
            l.onStateChanged(this);
        }
    }

    public int getPlayState() {
        return playState;
    }

    public boolean isCompleted() {
        // Only code 5 counts as completed; an error (-1) does not.
        return playState == STATE_COMPLETED;
    }

    /** Marks that playback was stopped on purpose (stopPlayback). */
    protected void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * Frees the native player. The object stays usable: setting a source or a surface again
     * builds a new native player.
     */
    public void release() {
        // Delegates to stopPlayback, so each subclass decides what is freed.
        stopPlayback();
    }

    /** Stops any current source, then plays the one at path. */
    public abstract boolean playPath(String path);

    public abstract void start();

    public abstract void pause();

    public abstract void resume();

    public abstract void stop();

    public abstract void stopPlayback();

    public abstract void seekTo(int msec);

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract int getBufferPercentage();

    public abstract boolean isPlaying();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract void setDisplay(SurfaceHolder holder);
}
