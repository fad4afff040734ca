package com.melnodex.child.story.ui.frg.user;

import android.view.View;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.FavoriteManager;

/**
 * The confirm button of the delete dialog; the list is only updated in the callback, after the
 * server accepts.
 */
class DeleteConfirmListener implements View.OnClickListener {
    final UserSongActionListener actionListener;
    final CommonBean bean;

    DeleteConfirmListener(UserSongActionListener actionListener, CommonBean bean) {
        this.actionListener = actionListener;
        this.bean = bean;
    }

    @Override
    public void onClick(View view) {
        FavoriteManager.getInstance().submit(bean, new DeleteCallback(this));
    }
}
