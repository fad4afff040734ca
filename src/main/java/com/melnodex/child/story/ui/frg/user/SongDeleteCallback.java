package com.melnodex.child.story.ui.frg.user;

import callbacks.ActionCallback;
import com.melnodex.base.utils.ToastUtils2;

/**
 * Removes the deleted song from the section it belongs to, then rebinds both sections.
 */
class SongDeleteCallback implements ActionCallback {
  final SongDeleteClickListener clickListener;

  SongDeleteCallback(SongDeleteClickListener clickListener) {
    this.clickListener = clickListener;
  }

  @Override
  public void onSuccess() {
    ToastUtils2.show("删除成功");
    // 101: the deleted item belongs to the album section
    if (clickListener.bean.method == 101) {
      clickListener.actionListener.fragment.albumItems.delete(new AlbumSongFilter(this));
    } else {
      clickListener.actionListener.fragment.listItems.delete(new ListSongFilter(this));
    }
    // A rebind is needed so the adapter groups and the footer state reflect the removal.
    clickListener.actionListener.fragment.bindSections();
  }

  @Override
  public void onError(int i) {
    ToastUtils2.show("删除失败,错误码：" + i);
  }
}
