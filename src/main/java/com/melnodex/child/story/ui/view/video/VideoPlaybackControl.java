/*
 * A VideoPlayer that also handles full-screen switching, hiding its controls, completion and
 * errors.
 */
package com.melnodex.child.story.ui.view.video;

public interface VideoPlaybackControl extends VideoPlayer {

    void setFullScreen(boolean fullscreen);

    void hideControls();

    void onPlayCompleted();

    void onError();
}
