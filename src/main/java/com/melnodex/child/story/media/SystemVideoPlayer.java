/*
 * Wraps one android.media.MediaPlayer as an AbstractMediaPlayer and reports through listener
 * fields inherited from the base class. play() resets the wrapped player, sets the new source,
 * prepares it synchronously on the calling thread and then starts or holds it according to
 * autoStart. Completion, error and buffering events from MediaPlayer are forwarded to the matching
 * callbacks. Position, duration and seek calls catch player exceptions and fall back to 0 or
 * false.
 */
package com.melnodex.child.story.media;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.melnodex.base.log.Logger;

/**
 * 基于 SystemPlayer 的视频播放器
 *
 */
public class SystemVideoPlayer extends AbstractMediaPlayer implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener {

    private static final String LOG_TAG = "Video_SystemPlayer";
    /**
     * Holds the exception from the last failed play(), read through getError(); a later successful
     * play does not clear it.
     */
    private Exception lastException;
    private MediaPlayer mediaPlayer;
    /**
     * Gate for the asynchronous onPrepared path; play() clears it, and onPrepared returns at once
     * while it is false.
     */
    private boolean playPending;
    /**
     * Last source given to play(), kept so that seekTo can reload the source after completion.
     */
    private String dataSource;

    public SystemVideoPlayer() {
        // Only completion, error and buffering listeners are registered; preparation is handled
        // inline by play().
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
    }

    @Override
    public int getCurrentPosition() {
        // Any exception from the wrapped player, including a call after release, yields 0 instead
        // of propagating.
        try {
            return mediaPlayer.getCurrentPosition();
        }catch (Exception e){

        }

        return 0;
    }

    /**
     * Seeks without the reload on completion that seekTo performs; failures are logged or printed
     * and swallowed.
     */
    public void seekPosition(int time){
        try{
            if (null != mediaPlayer){
                try {
                    mediaPlayer.seekTo(time);
                }catch (IllegalStateException e){
                    Logger.logException(e);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    public int getBufferPercentage() {
        // Always 0: buffering progress is only passed on through onBufferingUpdate and is never
        // stored.
        return 0;
    }


    @Override
    public int getDuration() {
        try {
            return null != mediaPlayer ? mediaPlayer.getDuration() : 0;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        try {
            return null != mediaPlayer ? mediaPlayer.isPlaying() : false;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public synchronized void pause() {

        Logger.debug(LOG_TAG, "pause");

        // Only a playing player is paused, so a second pause call changes nothing.
        if (!isPlaying()) {
            return;
        }

        try {
            mediaPlayer.pause();
            setPlayState(3);
        }catch (IllegalStateException e){
            Logger.logException(e);
        }
    }

    @Override
    public synchronized boolean play(String dataSource) {

        Logger.debug(LOG_TAG, "play " + dataSource);

        this.dataSource = dataSource;
        // reset() must come before setDataSource, since a MediaPlayer accepts a new source only
        // from its idle state; it sits outside the try, so a failure there propagates to the
        // caller.
        reset();
        playPending = false;
        try {
            mediaPlayer.setDataSource(dataSource);
            // prepare() blocks the calling thread, which also holds this object's lock, until the
            // source is ready, so a network source makes the caller wait on I/O.
            mediaPlayer.prepare();
            setPlayState(2);
            // The prepared listener runs before start, so it sees a prepared player that is not
            // yet started.
            if(null != preparedListener){
                preparedListener.onPrepared(this);
            }

            if(autoStart) {
                mediaPlayer.start();
                setPlayState(4);
                if (null != startListener) {
                    startListener.onStart(this, 0, 1);
                }
            } else {
                setPlayState(3);
            }

            return true;
        } catch (Exception e) {
            // Any failure in setDataSource, prepare, start or a listener ends here with false, and
            // the play state keeps whatever was last set before the exception.
            lastException = e;
            return false;
        }
    }

    @Override
    public boolean supportsHeaders(String userAgent) {
        return false;
    }

    @Override
    public void setLooping(boolean isLooping) {
        mediaPlayer.setLooping(isLooping);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (bufferingCallback != null) {
            bufferingCallback.onBuffering(this, percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setPlayState(5);
        if (completionCallback != null) {
            completionCallback.onCompletion(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.error(LOG_TAG, "onError, what:" + what + " extra:" + extra);

        // Errors whose what value is -38 are marked handled and are not passed to errorCallback.
        if(what == -38){
            return true;
        }

        if (errorCallback != null) {
            errorCallback.onError(this, what, extra);
        }

        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.debug(LOG_TAG, "onPrepared");
        if(!playPending) return;

        setPlayState(2);
        if(preparedListener != null) {
            preparedListener.onPrepared(this);
        }

        try {
            if(autoStart) {
                mediaPlayer.start();
                setPlayState(4);
                if(null != startListener){
                    startListener.onStart(SystemVideoPlayer.this, 0, 1);
                }
            } else {
                setPlayState(3);
            }
            if(playingCallback != null) {
                playingCallback.onPlaying(this);
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "play failed!");
            Logger.logException(e);
            if(errorCallback != null) {
                // A start failure is reported with fixed codes, what 1 and extra 0.
                errorCallback.onError(this, 1, 0);
            }
        }
    }

    @Override
    public void release() {
        // After this the wrapped player is null, and most methods use it without a null check, so
        // release must be the last call.
        mediaPlayer.release();
        mediaPlayer = null;
        setPlayState(0);
    }

    @Override
    public void reset() {
        // Returns the wrapped player to idle so that a new source can be set; play() relies on
        // this.
        mediaPlayer.reset();
        setPlayState(0);
        setResetting(true);
    }

    @Override
    public synchronized void resume() {

        Logger.debug(LOG_TAG, "resume");

        // Only a paused player is started again; isPaused is read from the base class state.
        if (!isPaused()) {
            return;
        }

        try {
            mediaPlayer.start();
            setPlayState(4);
        }catch (IllegalStateException e){
            Logger.logException(e);
        }

    }

    @Override
    public void seekTo(int msec) {
        try{
            // A completed player replays the source from scratch first; a playing or paused one
            // only seeks.
            if (isCompleted()) {
                play(dataSource);
            }
            if (null != mediaPlayer){
                try {
                    mediaPlayer.seekTo(msec);
                }catch (IllegalStateException e){
                    Logger.logException(e);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void setMuted(boolean isMuted) {
    }

    @Override
    public void setVolume(float left, float right) {
        mediaPlayer.setVolume(left, right);
    }

    @Override
    public void stop() {
        // Stops without a reset, and a stopped MediaPlayer must be prepared again before it can
        // start; play() gets there through reset.
        mediaPlayer.stop();
    }

    /**
     * Returns the last play() failure, or null if none has happened yet.
     */
    public Exception getError() {
        return lastException;
    }

    public int getVideoHeight() {
        return mediaPlayer.getVideoHeight();
    }

    public int getVideoWidth() {
        return mediaPlayer.getVideoWidth();
    }

    public void setDisplay(SurfaceHolder sh){
        mediaPlayer.setDisplay(sh);
    }

    public void setScreenOnWhilePlaying(boolean screenOn){
        mediaPlayer.setScreenOnWhilePlaying(screenOn);
    }
}
