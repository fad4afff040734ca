package com.melnodex.child.story.messagemgr.observer;

import com.melnodex.child.story.messagemgr.MessageObserver;

/**
 * 播放观察者（ObserverType.OBSERVER_PLAY）：播放模式或播放列表状态变化时通知。
 */
public interface PlayMessage extends MessageObserver {
    /**
     * @param flag the notifier's flag: true from the play-mode panels (PlayModeController,
     *             the video controls), false from the playlist dialog and MainPlayController
     */
    void onPlayModeChanged(boolean flag);
}
