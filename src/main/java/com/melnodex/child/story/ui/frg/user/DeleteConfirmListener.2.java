package com.melnodex.child.story.ui.frg.user;

import android.view.View;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.FavoriteManager;

/**
 * 删除确认
 */

class DeleteConfirmListener implements View.OnClickListener {
    final SongItemListener songListener;
    final CommonBean bean;

    DeleteConfirmListener(SongItemListener songListener, CommonBean bean) {
        this.songListener = songListener;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        FavoriteManager.getInstance().submit(bean, new DeleteResultCallback(this));
    }
}
