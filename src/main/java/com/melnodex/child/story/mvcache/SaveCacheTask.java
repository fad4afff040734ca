/*
 * Queued in the background by CacheDownloadTask: when its url is "MP4", it first saves an extra
 * "MP4L" entry for the manager's currentBean, then records the local path through checkCache, as
 * playCachedFile does.
 */
package com.melnodex.child.story.mvcache;

import com.melnodex.child.story.messagemgr.MessageManager;
import cache.CacheDbHelper;

class SaveCacheTask extends MessageManager.MessageCallback2 {

    final CacheDownloadTask task;
    final String path;

    @Override
    public void invoke() {
        if ("MP4".equals(task.url)) {
            CacheDbHelper.getDbCache().saveEntry(task.manager.currentBean, "MP4L");
        }
        CacheDbHelper.getDbCache().checkCache(task.manager.currentBean, task.url, path);
    }

    SaveCacheTask(CacheDownloadTask task, String localPath) {
        this.task = task;
        this.path = localPath;
    }
}
