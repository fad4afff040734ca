/*
 * Implements PlayerControl with no effect: every void method does nothing, every boolean query
 * returns false, getDuration returns 0 and getMediaPlayer returns null, so the control never plays
 * anything.
 */
package media;

import android.media.MediaPlayer;

import com.melnodex.child.story.media.data.PlayList;

/**
 * No op.
 */
public class NoOpPlayerControl implements PlayerControl {
    @Override
    public void setListener(PlayList playList) {

    }

    /**
     * Callers that reach for the underlying player must handle this null.
     */
    @Override
    public MediaPlayer getMediaPlayer() {
        return null;
    }

    @Override
    public void prepare() {

    }

    @Override
    public boolean isPrepared() {
        return false;
    }

    @Override
    public boolean handleKey(int keyCode) {
        return false;
    }

    @Override
    public boolean isBuffering() {
        return false;
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void pause() {

    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public boolean next() {
        return false;
    }

    @Override
    public boolean prev() {
        return false;
    }

    /**
     * Always false, so by the interface's contract this control can never seek.
     */
    @Override
    public boolean seekTo(int msec) {
        return false;
    }

    @Override
    public void onDestroy() {

    }
}
