/*
 * Handles the server's answer to a delete submitted by DeleteConfirmListener, which builds this
 * callback only when actionListener is set from a UserSongListFragment.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.base.utils.ToastUtils2;

import com.melnodex.child.story.data.Callbacks.ActionCallback;

class DeleteCallback implements ActionCallback {

    final DeleteConfirmListener confirmListener;

    DeleteCallback(DeleteConfirmListener listener) {
        this.confirmListener = listener;
    }

    @Override
    public void onSuccess() {
        ToastUtils2.show("删除成功");
        if (confirmListener.bean.method == 101) {
            confirmListener.actionListener.fragment.songList.delete(new SongIdFilter(this));
        } else {
            confirmListener.actionListener.fragment.albumList.delete(new AlbumIdFilter(this));
        }
        // Passing true rebuilds the groups without dropping the footer or stopping paging.
        confirmListener.actionListener.fragment.bindLists(true);

    }

    @Override
    public void onFailed(int state) {
        ToastUtils2.show("删除失败,错误码：" + state);
    }
}
