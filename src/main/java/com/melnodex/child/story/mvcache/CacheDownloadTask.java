/*
 * Builds a local .mp4 path from the directory given by DataPathManager.getPath(2), the bean's
 * tableId and the url string joined by an underscore. It then hands that path to MessageManager
 * twice: a SaveCacheTask runs in the background to record it, and a StartObserverCallback goes to
 * MVCACHE observers.
 */
package com.melnodex.child.story.mvcache;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.ObserverType;

class CacheDownloadTask implements Runnable {

    final MvCacheManager manager;
    final CommonBean bean;
    final String url;

    @Override
    public void run() {

        final String localPath = DataPathManager.getPath(2) + bean.tableId + "_" + url + ".mp4";

        MessageManager messageManager = MessageManager.getInstance();
        messageManager.runInBackground(new SaveCacheTask(this, localPath));
        messageManager.notifyObservers(ObserverType.OBSERVER_MVCACHE, new StartObserverCallback(this, localPath));
    }

    CacheDownloadTask(MvCacheManager manager, CommonBean bean, String url) {
        this.manager = manager;
        this.bean = bean;
        this.url = url;
    }
}
