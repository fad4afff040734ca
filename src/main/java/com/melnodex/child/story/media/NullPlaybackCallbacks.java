/*
 * Implements every PlaybackCallbacks method with an empty body, so an instance can be registered
 * wherever a listener is required and all player notifications are dropped; a subclass overrides
 * only the events it handles.
 */
package com.melnodex.child.story.media;

import com.melnodex.child.story.data.CommonBean;

/**
 * Being top-level, it can be created with a plain new, unlike
 * StoryPlayback.EmptyPlaybackCallbacks, which needs an enclosing StoryPlayback instance.
 */
public class NullPlaybackCallbacks implements StoryPlayback.PlaybackCallbacks {
    @Override
    public void onPrepared(boolean isEntryPlayer, long mediaId) {

    }

    @Override
    public void onBuffering(boolean isBufferring) {

    }

    @Override
    public void onSeekComplete(boolean isEntryPlayer, long seekTo) {

    }

    @Override
    public void onStateChanged(boolean isEntryPlayer, int from, int to, int err) {

    }

    @Override
    public void onPauseChanged(boolean paused) {

    }

    @Override
    public void onChapterChanged(boolean isEntryPlayer, CommonBean bean, long position) {

    }

    @Override
    public void onBookChanged(boolean isEntryPlayer, CommonBean bean) {

    }

    @Override
    public void onPlayEnd(boolean isEntryPlayer, long book) {

    }

    @Override
    public void onTimeUpdate(boolean isEntryPlayer, long position) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPlayRecord(final CommonBean book, long pos, long duration, long clickTime, long playTime, boolean isSeek, boolean isTaskPlay) {

    }
}
