/*
 * Takes per-bean download and play callbacks and writes their state into the matching row of the
 * host list, then asks the host to refresh that row. A row is looked up by the bean's position,
 * and is changed only when its tableId equals the bean's, so a callback with a stale position does
 * nothing. wordCount 1 marks a finished download and 0 an unfinished one, while progress holds a
 * percentage; VideoCollAdapter reads these fields to draw its download control.
 */
package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.StoryPlayback;

public class PlayStateListener implements StoryPlayback.BeanCallbacks {
    public interface ListHost{
        CommonBean getItem(int position);
        void notifyChanged(int position);
    }

    private ListHost host;

    public PlayStateListener(ListHost host) {
        this.host = host;
    }

    @Override
    public void onBeanChange(int downloadSize, int fileSize, CommonBean bean) {
        if(host == null){
            return;
        }
        CommonBean item = host.getItem(bean.position);
        if(item != null && item.tableId == bean.tableId){
            // A download that has not started yet still gets progress 1, so the adapter shows "1%"
            // instead of the plain download icon.
            if(downloadSize == 0){
                item.progress = 1;
            } else {
                // Clamped to 1..100; for example, 512 of 2048 gives 25, and a fileSize of 0 with
                // bytes downloaded gives infinity, which clamps to 100.
                item.progress = Math.min(100, Math.max(1, (int) ((downloadSize * 100f / fileSize))));
            }
            item.wordCount = 0;
            notifyHost(bean.position);
        }
    }

    @Override
    public void onBeanPlay(CommonBean bean) {
        if(host == null){
            return;
        }
        CommonBean item = host.getItem(bean.position);
        if(item != null && item.tableId == bean.tableId){
            // Marks the row as downloaded; the adapter then shows the downloaded icon whatever the
            // progress.
            item.progress = 100;
            item.wordCount = 1;
            notifyHost(bean.position);
        }
    }

    @Override
    public void onBeanUpdate(CommonBean bean) {
        if(host == null){
            return;
        }

        CommonBean item = host.getItem(bean.position);
        if(item != null && item.tableId == bean.tableId){
            // Clears only the downloaded flag and keeps the progress, so a row left at 100
            // afterwards shows "100%".
            item.wordCount = 0;
            notifyHost(bean.position);
        }
    }

    private void notifyHost(int position) {
        if(host != null) {
            host.notifyChanged(position);
        }
    }
}
