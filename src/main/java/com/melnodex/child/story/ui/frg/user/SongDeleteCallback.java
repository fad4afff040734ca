/*
 * Handles the reply to a FavoriteManager submit for one clicked item. On success it shows a toast,
 * drops items with that bean's tableId from one section of the action listener's fragment and
 * rebinds the sections; on failure it shows the error code.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.data.Callbacks.ActionCallback;
import com.melnodex.base.utils.ToastUtils2;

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
      clickListener.actionListener.fragment2.albumItems.delete(new AlbumSongFilter(this));
    } else {
      // Any method value other than 101 is taken as the song list section.
      clickListener.actionListener.fragment2.listItems.delete(new ListSongFilter(this));
    }
    clickListener.actionListener.fragment2.bindSections();
  }

  @Override
  public void onFailed(int i) {
    ToastUtils2.show("删除失败,错误码：" + i);
  }
}
