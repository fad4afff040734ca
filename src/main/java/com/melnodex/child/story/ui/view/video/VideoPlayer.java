/*
 * Declares a video player's transport controls and its position, duration and buffering queries.
 * It also covers millisecond seeking, volume, prepared state, video width and the View that
 * displays it.
 */
package com.melnodex.child.story.ui.view.video;

import android.view.View;

public interface VideoPlayer {

    void pause();

    void release();

    void resume();

    void stop();

    int getBufferedPercent();

    int getCurrentPosition();

    int getDuration();

    boolean isPlaying();

    boolean seekTo(int msec);

    void setVolume(int volume);

    int getVideoWidth();

    boolean isPrepared();

    View getView();
}
