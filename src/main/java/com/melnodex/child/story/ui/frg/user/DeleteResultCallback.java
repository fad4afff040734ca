/*
 * Reports a delete request's result with a long toast. On success it removes the confirmed item
 * from the fragment's albumList when the bean's method is 101, and from songList for any other
 * method.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.base.utils.ToastUtils2;

import com.melnodex.child.story.data.Callbacks.ActionCallback;

/**
 * 删除结果回调
 */

class DeleteResultCallback implements ActionCallback {
    final DeleteConfirmListener confirmListener;

    DeleteResultCallback(DeleteConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void onSuccess() {
        ToastUtils2.showToastLong("删除成功");
        if (confirmListener.bean.method == 101) {
            confirmListener.songListener.fragment.albumList.delete(new DeleteFromSongFilter(this));
        } else {
            confirmListener.songListener.fragment.songList.delete(new DeleteFromAlbumFilter(this));
        }
        // Runs after the delete so the adapter gets the changed lists and the footer state is
        // worked out again.
        confirmListener.songListener.fragment.refreshLists();
    }

    @Override
    public void onFailed(int status) {
        ToastUtils2.showToastLong("删除失败,错误码：" + status);
    }
}
