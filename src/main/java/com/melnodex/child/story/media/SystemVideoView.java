/*
 * Drives an android.media.MediaPlayer that renders onto a SurfaceHolder or a Surface, and tracks
 * both the actual playState and the caller's targetState. openVideo creates a new player and
 * prepares it asynchronously once a URI, a display target and a Context are all set; setVideoUri,
 * setSurface and setDisplay each retry it, so these can be called in any order. Inner listener
 * classes update the state and forward player events to playbackListener. start, pause and seekTo
 * act at once only in a playback state; otherwise they just record the request in targetState or
 * pendingSeek. Every playState change is reported through notifyStateChanged.
 */
package com.melnodex.child.story.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.MediaController;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.base.analysis.AnalysisLogger;

import java.io.IOException;

/**
 * 基于 Android 原生 MediaPlayer 的视频播放器 <br/>
 *
 */
@SuppressLint("NewApi")

public final class SystemVideoView extends AbstractVideoPlayer implements
        MediaController.MediaPlayerControl {

    private static final String TAG = "SystemVideoPlayer";
    private Uri uri;
    /**
     * Cached duration in ms; -1 means unknown, and both openVideo and any getDuration call outside
     * a playback state set it to -1.
     */
    private int duration;
    /**
     * Set when playbackListener leaves an error unhandled; it stops the completion that follows
     * from being reported as an early-end IO error, and only stopPlayback clears it.
     */
    private boolean errorFlag;

    // playState is the object's current state.
    // targetState is the state that a method caller intends to reach.
    // For instance, regardless the object's current state,
    // calling pause() intends to bring the object to a target state
    // of STATE_PAUSED.
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_PLAYING = 4;
    private static final int STATE_COMPLETED = 5;

    // All the stuff we need for playing and showing a video
    private SurfaceHolder surfaceHolder = null;
    private Surface surface = null;
    private Context context;
    private int playState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    private boolean canPause;
    private boolean canSeekBackward;
    private boolean canSeekForward;
    private int videoWidth;
    private int videoHeight;
    private int bufferPercent;
    /**
     * Seek position in ms that seekTo stores while no playback state has been reached; start
     * applies it when it is above 0, and setVideoUri clears it.
     */
    private int pendingSeek;
    protected boolean surfaceEnabled = true;

    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new BufferingListener();
    private MediaPlayer.OnCompletionListener completionListener =  new CompletionListener();
    private MediaPlayer.OnErrorListener errorListener = new ErrorListener();
    /**
     * Optional; openVideo attaches it only if it is set before the player is created, so a
     * listener set later takes effect on the next open.
     */
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = null;

    private MediaPlayer mediaPlayer = null;
    MediaPlayer.OnPreparedListener preparedListener = new PreparedListener();
    MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoSizeListener();

    /**
     * The new view still needs setContext, a display target and a URI before anything plays.
     */
    public static SystemVideoView newInstance(){
        return new SystemVideoView();
    }

    /**
     * UNSPECIFIED keeps size, AT_MOST caps it and EXACTLY takes the spec; for example, size 800
     * gives 600 under AT_MOST 600, 600 under EXACTLY 600 and 800 under UNSPECIFIED.
     */
    public int resolveSize(int size, int measureSpec) {
        int result = size;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case View.MeasureSpec.UNSPECIFIED:
                result = size;
                break;

            case View.MeasureSpec.AT_MOST:
                result = Math.min(size, specSize);
                break;

            case View.MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }
        return result;
    }


    /**
     * True only for PREPARED, PAUSED, PLAYING and COMPLETED with a live player, the states in
     * which position, duration, seek and start calls are passed to MediaPlayer.
     */
    private boolean isInPlaybackState() {
        return (mediaPlayer != null && playState != STATE_ERROR &&
                playState != STATE_IDLE && playState != STATE_PREPARING);
    }

    public int getTargetState() {
        return targetState;
    }

    /**
     * Compares by identity and returns false while no context has been set.
     */
    public boolean isAttachedTo(Context context){
        return this.context != null && this.context == context;
    }

    /**
     * A new URI drops any pending seek left from the previous one before the video is reopened.
     */
    public void setVideoUri(Uri uri)
    {
        this.uri = uri;
        pendingSeek = 0;
        openVideo();
    }
    /**
     * A null surface releases the player and clears targetState through stop().
     */
    public void setSurface(Surface surface) {
        this.surface = surface;
        if(surface != null) {
            openVideo();
        } else {
            stop();
        }
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        seekCompleteListener = l;
    }

    private void openVideo() {
        // Returns without any effect until a URI, a display target and a Context are all present;
        // whichever setter supplies the last of them triggers the open.
        if (uri == null || (surfaceHolder == null && surface == null) || context == null) {
            return;
        }

        // The previous player is released first, but targetState is kept, so an earlier start or
        // pause request survives the reopen.
        releaseMediaPlayer(false);
        try {
            mediaPlayer = new MediaPlayer();

            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
            // Clearing the cache makes getDuration query the new source.
            duration = -1;
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
            mediaPlayer.setOnErrorListener(errorListener);
            bufferPercent = 0;
            mediaPlayer.setDataSource(context, uri);
            // A SurfaceHolder takes precedence over a raw Surface when both are set.
            if(surfaceHolder != null)
                mediaPlayer.setDisplay(surfaceHolder);
            else
                mediaPlayer.setSurface(surface);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setScreenOnWhilePlaying(true);
            if(seekCompleteListener != null) {
                mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
            }
            // prepareAsync returns at once; PreparedListener moves the state to PREPARED later.
            mediaPlayer.prepareAsync();

            // we don't set the target state here either, but preserve the
            // target state that was there before.
            playState = STATE_PREPARING;
            notifyStateChanged(playState);
        }
        catch (IOException ex) {
            Log.w(TAG, "Unable to open content: " + uri, ex);
            playState = STATE_ERROR;
            targetState = STATE_ERROR;
            notifyStateChanged(playState);
            // The error listener is called directly with MEDIA_ERROR_UNKNOWN and extra 0, which is
            // not the swallowed -1 case, so open failures reach playbackListener just as player
            // errors do.
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        catch (IllegalArgumentException ex) {
            Log.w(TAG, "Unable to open content: " + uri, ex);
            playState = STATE_ERROR;
            targetState = STATE_ERROR;
            notifyStateChanged(playState);
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        } catch(Exception e) {
            playState = STATE_ERROR;
            targetState = STATE_ERROR;
            notifyStateChanged(playState);
            errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }

    }


    /*
     * release the media player in any state
     */
    private void releaseMediaPlayer(boolean clearTargetState) {
        // Does nothing when there is no player, so a second release reports no further state
        // change.
        if (null != mediaPlayer) {
            try {
                // stop and release are tried separately, so a failed stop in a bad state still
                // lets the player be released.
                mediaPlayer.stop();
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                mediaPlayer.release();
            }catch (Exception e){

            }

            mediaPlayer = null;
            playState = STATE_IDLE;
            // Only stop(), and through it setSurface(null) and setDisplay(null), and
            // releaseResources clear the request; openVideo keeps it.
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }

            Logger.info(TAG, "release, set play state : idle");
            notifyStateChanged(playState);
        }
    }

    class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // The stored size is read back from the player, while the listener receives the width
            // and height arguments.
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if(playbackListener !=null)
                playbackListener.onVideoSizeChanged(SystemVideoView.this, width, height);
        }
    }

    class PreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // This listener does not start playback itself; start() must be called after
            // preparation for the video to run.
            playState = STATE_PREPARED;
            Logger.info(TAG, "onPrepared, set play state : prepared");
            notifyStateChanged(playState);

            // Get the capabilities of the player for this stream
            canSeekForward = true;
            canSeekBackward = true;
            canPause = true;

            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            if(playbackListener !=null)
                playbackListener.onPrepared(SystemVideoView.this);
        }


    }

    class ErrorListener implements MediaPlayer.OnErrorListener {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Logger.info(TAG, "onError: " + what + "," + extra);
            // what == -1 with extra == 0 is swallowed here
            if (what == -1 && extra == 0){
                Logger.info(TAG, "onError 1, return true");
                return true;
            }

            // State and target move to ERROR before playbackListener is consulted, so the listener
            // already sees the error state.
            playState = STATE_ERROR;
            notifyStateChanged(playState);
            Logger.info(TAG, "onError, set play state : error");
            targetState = STATE_ERROR;
            /* If an error handler has been supplied, use it and finish. */
            if (playbackListener != null
                    && playbackListener.onError(SystemVideoView.this, what, extra)) {
                Logger.info(TAG, "onError 2, return true");
                return true;
            }
            Logger.info(TAG, "onError 3, return false, will cause oncompletion");
            // Returning false lets MediaPlayer go on to call onCompletion, and errorFlag makes
            // CompletionListener treat that call as a real end instead of an early-end IO error.
            errorFlag = true;
            return false;
        }
    }

    class CompletionListener implements  MediaPlayer.OnCompletionListener
    {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // After an error, playState is ERROR, so getDuration gives -1 and getCurrentPosition
            // gives 0; the difference of -1 skips the early-end branch as well.
            int duration = getDuration();
            int curPos = getCurrentPosition();
            Logger.info(TAG, "onCompletion, \u6536\u5230\u64ad\u653e\u5b8c\u6bd5\u7684\u901a\u77e5, curpos:" + curPos + ",duration:" + duration);
            // A completion more than 10 s (10000 ms) before the end, with no earlier error, is
            // taken as a broken stream and reported as an IO error so buffering can resume; e.g.
            // duration 120000 with position 100000 goes this way. playbackListener is
            // null-checked here. The state stays as it was.
            if(getDuration() - getCurrentPosition() > 10000 && !errorFlag) {
                AnalysisLogger.sendCacheErrorLog("onCompletion_ERR");
                Logger.info(TAG, "onCompletion, \u6536\u5230\u64ad\u653e\u5b8c\u6bd5\u7684\u901a\u77e5,\u4f46\u662f\u6ca1\u5230\u771f\u6b63\u7684\u5c3e\u90e8\uff0c\u5f53\u505aIO\u9519\u8bef\u5904\u7406, \u4ee5\u4fbf\u53ef\u4ee5\u7ee7\u7eed\u7f13\u51b2\u5728\u7ebf\u8d44\u6e90");

                if (playbackListener != null) {
                    playbackListener.onError(SystemVideoView.this, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                }
                return;
            }

            // A real end sets both states to COMPLETED before playbackListener.onCompletion runs.
            playState = STATE_COMPLETED;
            Logger.info(TAG, "onCompletion listener, set play state : completed");
            notifyStateChanged(playState);
            targetState = STATE_COMPLETED;
            if (playbackListener != null) {
                playbackListener.onCompletion(SystemVideoView.this);
            }

        }
    }

    class BufferingListener implements MediaPlayer.OnBufferingUpdateListener
    {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Stored so that getBufferPercentage can answer between updates.
            bufferPercent = percent;
            if(playbackListener !=null)
                playbackListener.onBufferingUpdate(SystemVideoView.this, percent);
        }

    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setVideoPath(String path) {
        setVideoUri(Uri.parse(path));
    }

    /**
     * Releases the player and clears targetState; unlike stopPlayback, it leaves errorFlag and the
     * stopped mark untouched.
     */
    public void releaseResources() {
        releaseMediaPlayer(true);
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public boolean canPause() {
        return canPause;
    }

    @Override
    public boolean canSeekBackward() {
        return canSeekBackward;
    }

    @Override
    public boolean canSeekForward() {
        return canSeekForward;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        // Returns the last reported percent whenever a player exists, even before preparation, and
        // 0 when there is none.
        if (mediaPlayer != null) {
            return bufferPercent;
        }
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        if (isInPlaybackState()) {
            // Only a positive duration is cached; a source reporting 0 or less is queried again on
            // every call.
            if (duration > 0) {
                return duration;
            }
            duration = mediaPlayer.getDuration();
            return duration;
        }
        // Outside a playback state the cache is dropped and -1 is returned.
        duration = -1;
        return duration;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        // Without a playing player only targetState changes, so pausing during preparation just
        // records the request.
        if (isInPlaybackState()) {
            if (mediaPlayer.isPlaying()) {

                try {
                    mediaPlayer.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // PAUSED is set even if the pause call threw, because the exception is only
                // printed.
                playState = STATE_PAUSED;
                Logger.info(TAG, "pause, set play state : paused");
                notifyStateChanged(playState);
            }
        }
        targetState = STATE_PAUSED;
    }

    @Override
    public boolean playPath(String path) {
        // Releases the current player and sets the new path, which opens and prepares it
        // asynchronously; start then finds the player still preparing and only sets targetState.
        stopPlayback();
        setVideoPath(path);
        start();
        // Always returns true; open failures surface only through playbackListener.
        return true;
    }

    @Override
    public void seekTo(int msec) {
        // In a playback state the seek runs now and any stored seek is dropped; otherwise msec is
        // kept for start(), and a stored 0 is ignored there.
        if (isInPlaybackState()) {
            try {
                mediaPlayer.seekTo(msec);
            } catch (Exception e) {
                e.printStackTrace();
            }

            pendingSeek = 0;
        } else {
            pendingSeek = msec;
        }
    }

    @Override
    public void start() {
        if (isInPlaybackState()) {
            // For example, seekTo(30000) during preparation stores 30000, and the first start()
            // after preparation seeks there and clears it through seekTo.
            if(pendingSeek > 0) {
                seekTo(pendingSeek);
            }
            try {
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // PLAYING is set even if start threw, because the exception is only printed.
            playState = STATE_PLAYING;
            Logger.info(TAG, "start play, set play state : playing");
            notifyStateChanged(playState);
        }
        targetState = STATE_PLAYING;
    }

    @Override
    public void stop() {
        releaseMediaPlayer(true);
    }

    @Override
    public void resume() {
        // Resume is just start(), so it also applies a pending seek.
        start();
    }

    @Override
    public void stopPlayback() {
        // errorFlag is cleared only here, so the next source starts without the previous error's
        // mark.
        errorFlag = false;
        releaseResources();
        setStopped(true);
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        // Works like setSurface: a holder reopens the video, and null releases the player and
        // clears targetState.
        surfaceHolder = sh;
        if(surfaceHolder != null) {
            openVideo();
        } else {
            stop();
        }
    }



}
