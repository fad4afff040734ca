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

import androidx.fragment.app.FragmentActivity;

import app.support.AppGate;

/**
 * Handles item actions from UserContentAdapter for the song list fragment. It serves either
 * UserSongListFragment (fragment) or UserSongListFragment2 (fragment2, whose song section is
 * listItems and whose delete goes through SongDeleteClickListener); the other field is null.
 */
class UserSongActionListener implements UserContentAdapter.ItemActionListener {
    final UserSongListFragment fragment;
    final UserSongListFragment2 fragment2;

    UserSongActionListener(UserSongListFragment fragment) {
        this.fragment = fragment;
        this.fragment2 = null;
    }

    UserSongActionListener(UserSongListFragment2 fragment) {
        this.fragment = null;
        this.fragment2 = fragment;
    }

    private FragmentActivity hostActivity() {
        return fragment != null ? fragment.getHostActivity() : fragment2.getHostActivity();
    }

    private CommonBean sourceBean() {
        return fragment != null ? fragment.bean : fragment2.bean;
    }

    @Override
    public void onDownload(CommonBean bean) {
        if (AppGate.isBeanNotNull(bean, hostActivity(), "user_audio_download")) {
            ToastUtils2.show(AppEnvironment.getStringRes(R.string.toast_begin_download_song) + bean.title);
            // The fragment's play listener is attached so the row is refreshed while the download
            // runs.
            bean.mediaSource = fragment != null ? fragment.playController : fragment2.playController;
            StoryLocalManager.getInstance().recordPlay(hostActivity(), bean, sourceBean());
            AnalysisLogger.sendListDownloadLog(0, bean.tableId, 0);
        }
    }

    @Override
    public void onSongClick(CommonBean bean) {
        // Copies all of albumList (UserSongListFragment2: listItems) into the play queue and starts
        // at the clicked item; on a tableId match the last match wins, and with no match it starts
        // at 0.
        PagedList<CommonBean> songs = fragment != null ? fragment.albumList : fragment2.listItems;
        PagedList<CommonBean> list = new PagedList<>();
        int listPosition = 0;
        for (int i = 0; i < songs.size(); i++) {
            CommonBean tmpBean = songs.get(i);
            if (tmpBean.tableId == bean.tableId) {
                listPosition = i;
            }
            list.add(tmpBean);
        }
        PlayLauncher playController = PlayLauncher.getInstanceFor(hostActivity());
        // An empty bean stands in when the fragment has no source bean.
        playController.playChapter(list, sourceBean() == null ? new CommonBean() : sourceBean(), listPosition);
    }

    @Override
    public void onDelete(CommonBean bean) {
        DuoDialog.create(hostActivity(), R.id.common_dialog)
                .show("提示", "确定要删除\"" + bean.title + "\"吗？"
                        , new DialogButton("确定", fragment != null ? new DeleteConfirmListener(this, bean)
                                : new SongDeleteClickListener(this, bean)),
                        new DialogButton("取消", null));
    }

    @Override
    public void onAlbumClick(CommonBean bean) {
        // Opens the album's songs in the same container; the first argument is the fragment's
        // sourceId (UserSongListFragment2: its albumId).
        FragmentNavigator.replaceFragment(hostActivity(), R.id.list_frag_layout,
                UserAlbumSongsFragment.newInstance(fragment != null ? fragment.sourceId : fragment2.albumId,
                        bean.tableId, bean.title, sourceBean()));
    }
}
