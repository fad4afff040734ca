/*
 * Click handler for deleting one item: each click passes the stored bean to
 * DownloadManager2.delete along with a new DeleteCallback built from this listener, through which
 * the filters later read bean and songListener.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DownloadManager2;

/**
 * 删除项目点击监听
 */
class DeleteClickListener implements View.OnClickListener {
    final SongItemListener songListener;
    final CommonBean bean;

    DeleteClickListener(SongItemListener listener, CommonBean item) {
        this.songListener = listener;
        this.bean = item;
    }

    @Override
    public void onClick(View v) {
        DownloadManager2.getInstance().delete(bean, new DeleteCallback(this));
    }
}
