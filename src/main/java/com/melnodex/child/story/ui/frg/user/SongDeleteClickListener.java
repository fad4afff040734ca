/*
 * Click handler for one item's delete action: it submits the bean to FavoriteManager with a
 * SongDeleteCallback built on this listener, so the callback can reach both the bean and the
 * action listener's fragment.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.FavoriteManager;

class SongDeleteClickListener implements View.OnClickListener {
  final UserSongActionListener actionListener;
  final CommonBean bean;

  SongDeleteClickListener(UserSongActionListener actionListener, CommonBean bean) {
    this.actionListener = actionListener;
    this.bean = bean;
  }

  @Override
  public void onClick(View v) {
    FavoriteManager.getInstance().submit(bean, new SongDeleteCallback(this));
  }
}
