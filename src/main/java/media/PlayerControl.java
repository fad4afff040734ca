/*
 * Contract for a playback engine bound to a PlayList, covering preparation, transport and track
 * navigation, key handling, seeking and release in onDestroy.
 */
package media;

import android.media.MediaPlayer;

import com.melnodex.child.story.media.data.PlayList;

public interface PlayerControl {

    void setListener(PlayList playList);

    /**
     * NoOpPlayerControl returns null here.
     */
    MediaPlayer getMediaPlayer();

    void prepare();

    boolean isPrepared();

    boolean handleKey(int keyCode);

    boolean isBuffering();

    void start();

    void stop();

    void pause();

    int getDuration();

    boolean isPlaying();

    boolean next();

    boolean prev();

    /**
     * Position is in milliseconds; false when the engine cannot seek now.
     */
    boolean seekTo(int msec);

    void onDestroy();

}
