/*
 * Shows the audio list of one source item held in bean, and can start playback at a chosen
 * chapter. newInstance records that chapter id and whether it is the source item itself.
 * reloadData either serves the local history, builds a one-item list for the current audio-user
 * item, or falls back to the base load. For audio-user sources, applyResults starts playCurrent
 * once on the first load. The right button toggles the source's favourite state and its icon.
 */
package com.melnodex.child.story.ui.fragment;

import android.text.TextUtils;
import android.view.View;

import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.HistoryManager;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.media.data.PlayList;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.AudioListAdapter;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;

/**
 * 音频列表界面页，
 * 适用于给定某个音频的来源页面，根据来源页面的相关信息加载这个页面中的所有音频内容，
 * 按照来源页面所属的类型进行区分加载列表
 */

public class AudioDetailFragment extends AudioGridFragment {
    /**
     * Cleared after the first automatic playCurrent, so later page loads do not restart playback.
     */
    private boolean firstLoad = true;
    private Boolean autoPlay;
    /**
     * Chapter to start playback at; 0 means none was given.
     */
    private int bookId;
    private boolean isCurrentBook = false;

    public static AudioDetailFragment newInstance(boolean autoPlay, CommonBean commonBean, int tableId) {
        AudioDetailFragment fragment = new AudioDetailFragment();
        fragment.autoPlay = autoPlay;
        fragment.bean = commonBean;
        fragment.bookId = tableId;
        // Only a positive id equal to the source's own tableId sets the flag: tableId 7 with
        // bean.tableId 7 sets it, and 0 never does. The two-argument overload passes 0.
        if (tableId > 0 && tableId == commonBean.tableId) {
            fragment.isCurrentBook = true;
        }
        return fragment;
    }

    public static AudioDetailFragment newInstance(boolean autoPlay, CommonBean commonBean) {
       return newInstance(autoPlay, commonBean, 0);
    }


    @Override
    protected int applyResults(PagedList<CommonBean> newList, PagedList<CommonBean> oldList, PagedList<CommonBean> dbList) {
        // For audio-user sources the base receives null instead of the old list, so the items
        // already shown are not handed on with the new page.
        int oldCount = super.applyResults(newList, isAudioUser() ? null : oldList, dbList);
        // Runs once, and only when a chapter id was given.
        if (isAudioUser() && bookId > 0 && firstLoad) {
            playCurrent();
            firstLoad = false;
        }
        return oldCount;
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        // Built lazily and reused afterwards; item numbering is hidden when the source's tableId
        // is 1.
        if (adapter == null) {
            adapter = new AudioListAdapter(getHostActivity());
            if(null != bean && bean.tableId == 1) {
                ((AudioListAdapter)adapter).setShowIndex(false);
            }
        }
        return adapter;
    }


    @Override
    protected void onRightButtonInit() {
        if (bean == null) {
            return;
        }
        rightButton.setVisibility(View.VISIBLE);
        updateFavIcon();
    }

    private void updateFavIcon() {
        rightButton.setImageResource(
                StoryLocalManager.getInstance().isFavorite(bean) ? R.drawable.icon_favourite_checked
                        : R.drawable.icon_favourite_normal);
    }

    @Override
    protected void onLeftClick() {
        // Inside a ContainerActivity the left button finishes the whole activity; elsewhere the
        // base handling applies.
        if (getActivity() instanceof ContainerActivity) {
            getActivity().finish();
        } else {
            super.onLeftClick();
        }
    }

    @Override
    protected void onRightClick() {
        if (bean != null) {
            // The stored state is read before toggling, so the log flag, the toast text and the
            // icon all follow the new state; bean.isChecked is flipped to match.
            boolean isFav = StoryLocalManager.getInstance().isFavorite(bean);
            int msgId;
            if (isFav) {
                StoryLocalManager.getInstance().removeFavorite(bean);
                msgId = R.string.toast_downlaod_delete;
            } else {
                StoryLocalManager.getInstance().addFavoriteDefault(getHostActivity(), bean);
                msgId = R.string.toast_begin_download;
            }
            AnalysisLogger.sendFavoriteLog(bean.tableId, bean.tableId, !isFav, bean.frmPath);
            ToastUtils2.show(AppEnvironment.getStringRes(msgId) + bean.title);
            bean.isChecked = !bean.isChecked;
            updateFavIcon();
        }
    }

    @Override
    public String getTitle() {
        return bean == null ? "未知分类" : bean.title;
    }

    public boolean isAudioUser() {
        if (bean == null){
            return false;
        }
        // TextUtils.equals accepts a null frmPath and simply yields false.
        return TextUtils.equals(bean.frmPath, "his_audio_user") || TextUtils.equals(bean.frmPath, "his_audio");
    }

    protected void playCurrent() {
        // Returns early when the requested item is already playing. The current-book case compares
        // the chapter id; otherwise the source's book id is compared.
        if (isCurrentBook) {
            if (bookId == PlaybackState.getCurrentChapterId()) {
                return;
            }
        } else if (PlaybackState.mBookId == bean.tableId) {
            return;
        }
        PagedList<CommonBean> playList = new PagedList<>();
        int count = 0;
        int playIndex = -1;
        // Cached items are left out, so playIndex counts only the items kept. With [A cached, B,
        // C] and C matching bookId, the list is [B, C] and playIndex is 1. If nothing matches, -1
        // is passed on.
        for (int i = 0; i < contentList.size(); i++) {
            CommonBean item = contentList.get(i);
            if(item.isCached){
                continue;
            }
            if (playIndex == -1 && item.tableId == bookId) {
                playIndex = count;
            }

            playList.add(item);
            count++;
        }
        // The paging flag is copied from the loaded content.
        playList.setHasMore(contentList.HasMore());
        // 播放列表
        PlayLauncher.getInstanceFor(getHostActivity()).playChapter(playList, bean, playIndex);
    }

    @Override
    protected void reloadData() {
        // 历史播放列表无需网络获取
        if(null != bean && TextUtils.equals(bean.frmPath, "history")) {
            // History is read locally and passed as dbList. pageIndex resumes after the whole
            // pages read: 45 entries with pageSize 20 give 2.
            PlayList list = HistoryManager.Ins.readOnly();
            if(list != null){
                applyResults(null, null, list);
                int newPageIndex = list.size() / pageSize;
                pageIndex = newPageIndex;
            }
            // The content state is set even when the history list is null.
            setStateIfAllowed(STATE_CONTENT);
            return;
        }

        if (isAudioUser() && isCurrentBook) {
            PagedList<CommonBean> oldList = new PagedList<>();
            // audioContent is the same object as bean, so setting method to 4 changes the source
            // item itself, which becomes the list's only entry. bean is then replaced by a new
            // item that carries only frmPath and rootId.
            CommonBean audioContent = bean;
            audioContent.method = 4;
            oldList.add(audioContent);

            // 声音信息
            CommonBean audioInfo = new CommonBean();
            audioInfo.frmPath = bean.frmPath;
            audioInfo.rootId = bean.rootId;
            bean = audioInfo;

            applyResults(null, null, oldList);
            setStateIfAllowed(STATE_CONTENT);
            return;
        }
        super.reloadData();
    }

    @Override
    protected boolean isPreloadEnabled() {
        return false;
    }
}
