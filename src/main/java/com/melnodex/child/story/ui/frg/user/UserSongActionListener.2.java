package com.melnodex.child.story.ui.frg.user;

import app.support.AppGate;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.ui.adapter.user.UserContentAdapter;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;

/**
 * Handles item actions from the song and album list of the fragment it was given, and reads that
 * fragment's fields directly.
 */
class UserSongActionListener implements UserContentAdapter.ItemActionListener {
  final UserSongListFragment2 fragment;

  UserSongActionListener(UserSongListFragment2 fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onSongClick(CommonBean bean) {
    PagedList<CommonBean> songs = new PagedList<>();
    int index = 0;
    // All songs in the list section are queued. The index is the last entry whose tableId matches;
    // if none matches, playback starts at 0.
    for (int i = 0; i < fragment.listItems.size(); i++) {
      CommonBean song = fragment.listItems.get(i);
      if (song.tableId == bean.tableId) {
        index = i;
      }
      songs.add(song);
    }
    PlayLauncher.getInstanceFor(fragment.getHostActivity()).playChapter(songs,
        fragment.bean == null ? new CommonBean() : fragment.bean, index);
  }

  @Override
  public void onAlbumClick(CommonBean bean) {
    // Opens the album's songs in the same container. The fragment's albumId is passed as the first
    // argument.
    UserAlbumSongsFragment frag = UserAlbumSongsFragment.newInstance(fragment.albumId,
        bean.tableId, bean.title, fragment.bean);
    FragmentNavigator.replaceFragment(fragment.getHostActivity(), R.id.list_frag_layout, frag);
  }

  @Override
  public void onDelete(CommonBean bean) {
    DuoDialog dialog = DuoDialog.create(fragment.getHostActivity(), R.id.common_dialog);
    dialog.show("提示", "确定要删除\"" + bean.title + "\"吗？",
        new DialogButton("确定", new SongDeleteClickListener(this, bean)),
        new DialogButton("取消", null));
  }

  @Override
  public void onDownload(CommonBean bean) {
    // If the gate returns false, nothing further happens.
    if (!AppGate.isBeanNotNull(bean, fragment.getHostActivity(), "user_audio_download")) {
      return;
    }
    ToastUtils2.show(
        AppEnvironment.getStringRes(R.string.toast_begin_download_song) + bean.title);
    // The play controller is attached before recordPlay, so the record carries this list's
    // play-state listener.
    bean.mediaSource = fragment.playController;
    StoryLocalManager.getInstance().recordPlay(fragment.getHostActivity(), bean, fragment.bean);
    AnalysisLogger.sendListDownloadLog(0, bean.tableId, 0);
  }
}
