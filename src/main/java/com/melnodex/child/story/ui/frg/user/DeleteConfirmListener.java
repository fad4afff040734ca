package com.melnodex.child.story.ui.frg.user;

import android.view.View;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.FavoriteManager;

/**
 * The confirm button of the delete dialog; the list is only updated in the callback, after the
 * server accepts. Made either by UserSongActionListener (DeleteCallback updates its fragment) or
 * by SongItemListener (DeleteResultCallback updates its fragment); the other listener is null.
 */
class DeleteConfirmListener implements View.OnClickListener {
    final UserSongActionListener actionListener;
    final SongItemListener songListener;
    final CommonBean bean;

    DeleteConfirmListener(UserSongActionListener actionListener, CommonBean bean) {
        this.actionListener = actionListener;
        this.songListener = null;
        this.bean = bean;
    }

    DeleteConfirmListener(SongItemListener songListener, CommonBean bean) {
        this.actionListener = null;
        this.songListener = songListener;
        this.bean = bean;
    }

    @Override
    public void onClick(View view) {
        if (actionListener != null) {
            FavoriteManager.getInstance().submit(bean, new DeleteCallback(this));
        } else {
            FavoriteManager.getInstance().submit(bean, new DeleteResultCallback(this));
        }
    }
}
