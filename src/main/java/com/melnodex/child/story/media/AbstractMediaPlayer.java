package com.melnodex.child.story.media;

/**
 * Base of the audio players PlayController drives (NativeAudioPlayer for a growing download,
 * SystemVideoPlayer for a complete local file). It keeps the play state and the listeners;
 * subclasses do the decoding and output and report each step through setPlayState.
 * State codes: 0 idle (nothing loaded or stopped), 1 preparing, 2 prepared, 3 paused,
 * 4 playing, 5 completed.
 */
public abstract class AbstractMediaPlayer {

    /**
     * isPrepared relies on PREPARED, PAUSED, PLAYING and COMPLETED all being 2 or more, so any new
     * state must be numbered to keep that.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_COMPLETED = 5;

    /** Told when the source has played to its end. */
    public interface CompletionCallback {
        void onCompletion(AbstractMediaPlayer mp);
    }

    /** Told about a playback error; returns true when the error was handled. */
    public interface ErrorCallback {
        boolean onError(AbstractMediaPlayer mp, int what, int extra);
    }

    /** Told when the source is loaded and ready to start. */
    public interface PreparedListener {
        void onPrepared(AbstractMediaPlayer mp);
    }

    /** Told when output starts; from and to are the positions of the start, in the subclass's units. */
    public interface StartListener {
        void onStart(AbstractMediaPlayer mp, int from, int to);
    }

    /** Told how much of a streamed source is buffered, in percent. */
    public interface BufferingCallback {
        void onBuffering(AbstractMediaPlayer mp, int percent);
    }

    /** Told when a prepared source is actually playing. */
    public interface PlayingCallback {
        void onPlaying(AbstractMediaPlayer mp);
    }

    /**
     * volatile so a state set on one thread is seen by queries on another without locking.
     */
    private volatile int playState = STATE_IDLE;
    private volatile boolean resetting;

    /** Whether a loaded source starts by itself; when false it is left paused until resume(). */
    protected boolean autoStart = true;

    protected CompletionCallback completionCallback;
    protected ErrorCallback errorCallback;
    // The listeners below have no setters: no caller registers them, so subclasses only report
    // through them when one is present.
    protected PreparedListener preparedListener;
    protected StartListener startListener;
    protected BufferingCallback bufferingCallback;
    protected PlayingCallback playingCallback;

    public void setCompletionCallback(CompletionCallback callback) {
        this.completionCallback = callback;
    }

    public void setErrorCallback(ErrorCallback callback) {
        this.errorCallback = callback;
    }

    /**
     * Subclasses must report every transition here, since all the state queries read only this
     * field.
     */
    protected void setPlayState(int state) {
        this.playState = state;
    }

    /** Marks that the player went through reset() since it last loaded a source. */
    protected void setResetting(boolean resetting) {
        this.resetting = resetting;
    }

    public boolean isPlaying() {
        return playState == STATE_PLAYING;
    }

    public boolean isPaused() {
        return playState == STATE_PAUSED;
    }

    public boolean isCompleted() {
        return playState == STATE_COMPLETED;
    }

    public boolean isStopped() {
        return playState == STATE_IDLE;
    }

    /** Loaded at least once: prepared, paused, playing or completed. */
    public boolean isPrepared() {
        // COMPLETED counts as prepared. IDLE and PREPARING do not.
        return playState >= STATE_PREPARED;
    }

    /** Neither playing nor paused nor ready to start: nothing more will come out on its own. */
    public boolean isStalled() {
        // IDLE, PREPARING and COMPLETED count as stalled. PREPARED does not, even though nothing
        // is playing yet.
        return playState != STATE_PREPARED && playState != STATE_PAUSED
                && playState != STATE_PLAYING;
    }

    /** Stops output and drops the loaded source; the player can load another one. */
    public void stop() {
        // Equal to reset(), so a subclass's reset decides how stop behaves and which state it
        // leaves.
        reset();
    }

    /** Loads the source at path and starts it when autoStart is set; false if it cannot be played. */
    public abstract boolean play(String path);

    /** Whether the player can send request headers (such as this user agent) with a URL source. */
    public abstract boolean supportsHeaders(String userAgent);

    public abstract void pause();

    public abstract void resume();

    public abstract void seekTo(int msec);

    public abstract void reset();

    public abstract void release();

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public abstract int getBufferPercentage();

    public abstract void setLooping(boolean looping);

    public abstract void setMuted(boolean muted);

    public abstract void setVolume(float left, float right);
}
