/*
 * Accepts items whose tableId equals that of the bean whose delete was clicked; SongDeleteCallback
 * passes it to listItems.delete.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.data.Callbacks.ItemFilter;
import com.melnodex.child.story.data.CommonBean;

class ListSongFilter implements ItemFilter<CommonBean> {
  final SongDeleteCallback callback;

  ListSongFilter(SongDeleteCallback callback) {
    this.callback = callback;
  }

  @Override
  public boolean accept(CommonBean commonBean) {
    return commonBean.tableId == callback.clickListener.bean.tableId;
  }
}
