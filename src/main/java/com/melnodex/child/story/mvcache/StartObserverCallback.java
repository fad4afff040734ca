/*
 * Observer callback from CacheDownloadTask: when delivered, it marks the manager as no longer
 * requesting, playable and blocked from new requests, then gives the local path to the observer's
 * onPlayUrl.
 */
package com.melnodex.child.story.mvcache;

import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.observer.MvCacheObserver;

class StartObserverCallback extends MessageManager.MessageCallback<MvCacheObserver> {

    final CacheDownloadTask task;
    final String path;

    @Override
    public void invoke() {
        task.manager.requesting = false;
        task.manager.playable = true;
        task.manager.canRequest = false;
        observer.onPlayUrl(path);
    }

    StartObserverCallback(CacheDownloadTask task, String localPath) {
        this.task = task;
        this.path = localPath;
    }
}
