/*
 * Handles row actions from the user content adapter: download, playback, delete confirmation and
 * opening an album. It reads the fragment's songList, bean, userId, progressController and host
 * activity, so those must be set up before any row is tapped.
 */
package com.melnodex.child.story.ui.frg.user;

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

import app.support.AppGate;

/**
 * 歌曲信息监听
 */

class SongItemListener implements UserContentAdapter.ItemActionListener {
    final UserHomeSongFragment fragment;

    SongItemListener(UserHomeSongFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDownload(CommonBean bean) {

        // Returns early whenever the AppGate check fails for this activity and the download tag.
        if (!AppGate.isBeanNotNull(bean, fragment.getHostActivity(), "user_audio_download")) {
            return;
        }

        ToastUtils2.showToastLong(AppEnvironment.getStringRes(R.string.toast_begin_download_song) + bean.title);

        // The bean gets the fragment's progressController as its mediaSource before recordPlay
        // receives it along with the fragment's bean.
        bean.mediaSource = fragment.progressController;
        StoryLocalManager.getInstance().recordPlay(fragment.getHostActivity(), bean, fragment.bean);
        AnalysisLogger.sendListDownloadLog(0, bean.tableId, 0);
    }

    @Override
    public void onSongClick(CommonBean bean) {
        PagedList<CommonBean> playList = new PagedList<>();
        int position = 0;
        // Copies every song into a new playlist and keeps the index of the clicked one by tableId.
        // With duplicate tableIds the last match wins, and with no match playback starts at 0.
        for (int i = 0; i < fragment.songList.size(); i++) {
            CommonBean b = fragment.songList.get(i);
            if (b.tableId == bean.tableId)
                position = i;
            playList.add(b);
        }
        // An empty CommonBean is passed when the fragment's bean is null.
        PlayLauncher.getInstanceFor(fragment.getHostActivity()).playChapter(playList, fragment.bean == null ? new CommonBean() : fragment.bean, position);
    }

    @Override
    public void onDelete(CommonBean bean) {

        // Nothing is deleted here; DeleteConfirmListener only runs when the confirm button is
        // pressed, and the cancel button has no listener.
        DuoDialog.create(fragment.getHostActivity(), R.id.common_dialog).show("提示", "确定要删除\"" + bean.title + "\"吗？",
                new DialogButton("确定", new DeleteConfirmListener(this, bean)),
                new DialogButton("取消", null));
    }

    /**
     * 进入专辑详细
     */
    @Override
    public void onAlbumClick(CommonBean bean) {
        FragmentNavigator.replaceFragment(fragment.getHostActivity(), R.id.list_frag_layout, UserAlbumSongsFragment.newInstance(fragment.userId, bean.tableId, bean.title, fragment.bean));
    }
}
