/*
 * Shows the songs of one album or category and keeps the player in step with that list.
 * newInstance stores the bean, a play index and whether the play panel is enabled; when the play
 * index equals the bean's id, the list is treated as the one being played. loadRemote serves
 * history from a local read and turns a playing user-audio bean into a one-item list; any other
 * source falls through to AudioHomeFrg. applyPageData then sends the list to the player once, for
 * user audio with a positive play index. The top-right button toggles the album download.
 */
package com.melnodex.child.story.ui.frg;

import android.text.TextUtils;
import android.view.View;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppStrings;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.mgr.DownloadManager;
import com.melnodex.child.story.media.PlayConstants;
import com.melnodex.child.story.media.PlayerManager;
import com.melnodex.child.story.media.data.AlbumSongList;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.AudioListAdapter;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;

public class AudioBookListFrg extends AudioHomeFrg {
    /**
     * True only when a positive playIndex equals the bean's id. It makes sendPlaylistToPlayer
     * compare against the playing id, and lets loadRemote show the bean itself as the list.
     */
    private boolean matchesPlaying;
    private int playIndex;
    /**
     * Boxed so that a missing value (null) counts as enabled; see isPlayPanelEnabled.
     */
    private Boolean enabled;
    // 只在首次加载数据时把列表同步给播放器
    private boolean pendingSync = true;
    public static AudioBookListFrg newInstance(boolean enabled, CommonBean commonBean) {
        return newInstance(enabled, commonBean, 0);
    }

    public static AudioBookListFrg newInstance(boolean enabled, CommonBean commonBean,
                                               int playIndex) {
        AudioBookListFrg frg = new AudioBookListFrg();
        frg.enabled = enabled;
        frg.contentBean = commonBean;
        frg.playIndex = playIndex;
        // commonBean is read only when playIndex is positive, so a null bean is accepted only with
        // a playIndex of 0 or less.
        if (playIndex > 0 && playIndex == commonBean.id) {
            frg.matchesPlaying = true;
        }
        return frg;
    }

    private void updateFavoriteIcon() {
        rightButton.setImageResource(
                DownloadManager.getInstance().isAlbumDownloaded(contentBean) ?
                        R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
    }

    @Override
    protected void onRightButtonReady() {
        if (contentBean == null) {
            return;
        }
        rightButton.setVisibility(View.VISIBLE);
        updateFavoriteIcon();
    }

    @Override
    protected void onLeftButtonClick() {
        // Inside a ContainerActivity, the left button closes the whole activity instead of using
        // the base behaviour.
        if (getActivity() instanceof ContainerActivity) {
            getActivity().finish();
        } else {
            super.onLeftButtonClick();
        }
    }

    @Override
    protected void onRightButtonClick() {
        if (contentBean == null) {
            return;
        }
        int infoId;
        // The state is read before the toggle, so exist tells whether this tap deletes or starts a
        // download; !exist is the value that gets logged.
        final boolean exist = DownloadManager.getInstance().isAlbumDownloaded(contentBean);
        if (exist) {
            DownloadManager.getInstance().deleteAlbum(contentBean);
            infoId = R.string.toast_downlaod_delete;
        } else {
            DownloadManager.getInstance().downloadAlbum(getHostActivity(), contentBean);
            infoId = R.string.toast_begin_download;
        }
        AnalysisLogger
                .logAlbumDownload(contentBean.id, contentBean.id, !exist, contentBean.source);
        ToastUtil.show(AppStrings.getString(infoId) + contentBean.title);
        // The bean's own flag is flipped here, while the icon refresh below reads DownloadManager
        // again.
        contentBean.downloaded = !contentBean.downloaded;
        updateFavoriteIcon();
    }

    @Override
    protected boolean isDataLoaded() {
        return false;
    }

    public boolean isUserAudio() {
        if (contentBean == null) {
            return false;
        }
        // User audio is recognised only by these two source values. It changes how loadRemote,
        // applyPageData and the player sync behave.
        return TextUtils.equals(contentBean.source, "his_audio_user")
                || TextUtils.equals(contentBean.source, "his_audio");
    }

    @Override
    protected boolean isPlayPanelEnabled() {
        return enabled == null ? true : enabled;
    }

    protected void sendPlaylistToPlayer() {
        final boolean matches;
        // With matchesPlaying, the player's current playing id is compared with playIndex;
        // otherwise the player's book id is compared with the bean id. On a match the player
        // already has this list, so nothing is sent.
        if (matchesPlaying) {
            matches = (playIndex == PlayConstants.getPlayingId());
        } else {
            matches = (PlayConstants.mBookId == contentBean.id);
        }
        if (matches) {
            return;
        }
        PagedList<CommonBean> playlist = new PagedList<>();
        // Beans marked skipPlay are left out. index becomes the position, in the filtered list, of
        // the first song whose id equals playIndex: [A skipped, B id 7, C] with playIndex 7 gives
        // playlist [B, C] and index 0. If no id matches, -1 is passed on.
        int index = -1;
        for (int i = 0; i < dataList.size(); i++) {
            CommonBean song = dataList.get(i);
            if (song.skipPlay) {
                continue;
            }
            if (index == -1 && song.id == playIndex) {
                index = playlist.size();
            }
            playlist.add(song);
        }
        playlist.setHasMore(dataList.HasMore());
        PlayerManager.getInstance(getHostActivity()).play(playlist, contentBean, index);
    }

    @Override
    protected void loadRemote() {
        // History comes from DataManager's local list instead of the network. pageIndex counts the
        // full pages it holds, so 45 items with a pageSize of 20 give 2, and the state is set to 2
        // even when no list exists.
        if (contentBean != null && TextUtils.equals(contentBean.source, "history")) {
            AlbumSongList list = DataManager.Ins.readOnly();
            if (list != null) {
                applyPageData(null, null, list);
                pageIndex = list.size() / pageSize;
            }
            updateState(2);
            return;
        }
        if (isUserAudio() && matchesPlaying) {
            PagedList<CommonBean> newList = new PagedList<>();
            // The current bean becomes the only list item, marked type 4. It is then replaced by a
            // fresh bean that keeps just source and sourceParam, so isUserAudio stays true in the
            // applyPageData call that follows.
            contentBean.type = 4;
            newList.add(contentBean);
            CommonBean oldBean = contentBean;
            CommonBean newBean = new CommonBean();
            newBean.source = oldBean.source;
            newBean.sourceParam = oldBean.sourceParam;
            contentBean = newBean;
            applyPageData(null, null, newList);
            updateState(2);
            return;
        }
        super.loadRemote();
    }

    @Override
    protected int applyPageData(PagedList<CommonBean> cache, PagedList<CommonBean> remote,
                                PagedList<CommonBean> pageList) {
        // For user audio the remote page is dropped before the base merge, so only the cache and
        // the given page list are applied.
        int ret =
                super.applyPageData(cache, isUserAudio() ? null : remote, pageList);
        // pendingSync makes this a one-time sync: the first page applied with a positive playIndex
        // is sent to the player, and later pages are not.
        if (isUserAudio() && playIndex > 0 && pendingSync) {
            sendPlaylistToPlayer();
            pendingSync = false;
        }
        return ret;
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        // The adapter is created once and reused; a bean with id 1 gets an adapter with item
        // actions turned off.
        if (adapter == null) {
            AudioListAdapter adapter = new AudioListAdapter((getHostActivity()));
            if (contentBean != null && contentBean.id == 1) {
                adapter.setItemActionEnabled(false);
            }
            this.adapter = adapter;
        }
        return this.adapter;
    }

    @Override
    public String getTitleText() {
        return contentBean == null ? "未知分类" : contentBean.title;
    }
}
