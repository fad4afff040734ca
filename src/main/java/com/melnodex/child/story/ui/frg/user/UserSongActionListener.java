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
 * Handles item actions from UserContentAdapter for the song list fragment.
 */
class UserSongActionListener implements UserContentAdapter.ItemActionListener {
    final UserSongListFragment fragment;

    UserSongActionListener(UserSongListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDownload(CommonBean bean) {
        if (AppGate.isBeanNotNull(bean, fragment.getHostActivity(), "user_audio_download")) {
            ToastUtils2.show(AppEnvironment.getStringRes(R.string.toast_begin_download_song) + bean.title);
            // The fragment's play listener is attached so the row is refreshed while the download
            // runs.
            bean.mediaSource = fragment.playController;
            StoryLocalManager.getInstance().recordPlay(fragment.getHostActivity(), bean, fragment.bean);
            AnalysisLogger.sendListDownloadLog(0, bean.tableId, 0);
        }
    }

    @Override
    public void onSongClick(CommonBean bean) {
        // Copies all of albumList into the play queue and starts at the clicked item; on a tableId
        // match the last match wins, and with no match it starts at 0.
        PagedList<CommonBean> list = new PagedList<>();
        int listPosition = 0;
        for (int i = 0; i < fragment.albumList.size(); i++) {
            CommonBean tmpBean = fragment.albumList.get(i);
            if (tmpBean.tableId == bean.tableId) {
                listPosition = i;
            }
            list.add(tmpBean);
        }
        PlayLauncher playController = PlayLauncher.getInstanceFor(fragment.getHostActivity());
        // An empty bean stands in when the fragment has no source bean.
        playController.playChapter(list, fragment.bean == null ? new CommonBean() : fragment.bean, listPosition);
    }

    @Override
    public void onDelete(CommonBean bean) {
        DuoDialog.create(fragment.getHostActivity(), R.id.common_dialog)
                .show("提示", "确定要删除\"" + bean.title + "\"吗？"
                        , new DialogButton("确定", new DeleteConfirmListener(this, bean)),
                        new DialogButton("取消", null));
    }

    @Override
    public void onAlbumClick(CommonBean bean) {
        FragmentNavigator.replaceFragment(fragment.getHostActivity(), R.id.list_frag_layout,
                UserAlbumSongsFragment.newInstance(fragment.sourceId, bean.tableId, bean.title, fragment.bean));
    }
}
