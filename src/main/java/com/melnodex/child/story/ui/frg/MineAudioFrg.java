/*
 * Shows one of the locally stored audio lists (songs, stories or music, chosen by the type on
 * contentBean) as a deletable list inside the audio home screen. loadRemote reads the list
 * straight from DownloadManager, with no paging, and hands it to a delete-mode adapter. A row's
 * delete button removes the entry from storage and from the adapter. A row tap passes a copy of
 * the whole list to the player, starting at that row. Only the song list (type 9) gets a clear-all
 * button in the title bar.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DownloadManager;
import com.melnodex.child.story.media.PlayerManager;
import com.melnodex.child.story.ui.adapter.AudioListAdapter;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.ui.utils.ViewUtils;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;

public class MineAudioFrg extends AudioHomeFrg {

    /**
     * 获得当前的列表数据
     */
    private PagedList<CommonBean> getSourceList() {
        if (contentBean == null)
            return null;
        switch (contentBean.type) {
            case 9:
                return DownloadManager.getInstance().getSongList();
            case 10:
                return DownloadManager.getInstance().getStoryList();
            case 11:
                return DownloadManager.getInstance().getMusicList();
        }
        return null;
    }

    @Override
    protected void onRightButtonReady() {
        // Clearing is offered only for type 9 because clearSongList is the only bulk removal used
        // here.
        if (contentBean != null
                && contentBean.type == 9) {
            rightButton.setStatusImage("icon_delete");
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DuoDialog.with(getHostActivity(), R.id.common_dialog).show(
                            "提示",
                            "确定要清空列表么？",
                            new DialogButton("确定", new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Storage is cleared before the adapter so that the next
                                    // loadRemote finds nothing to bring back; state 4 is the same
                                    // state loadRemote sets for an empty list.
                                    DownloadManager.getInstance().clearSongList();
                                    adapter.clearData();
                                    adapter.notifyChanged();
                                    updateState(4);
                                }

                            }), new DialogButton("取消", null));
                }

            });
        }
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        String hintTxt = getTitleText();
        // Picks the noun for the hint from the title: "我下载的故事" ends with "故事" and gets "故事", while
        // any other title falls back to "儿歌".
        if (!hintTxt.endsWith("故事"))
            hintTxt = "儿歌";
        else
            hintTxt = "故事";
        View emptyView = getInflater()
                .inflate(R.layout.my_list_empty_view, null);
        TextView tv = ViewUtils.setText(emptyView,
                R.id.empty_indicate_tv, "您的列表是空的\n请到\"宝宝听\"下载" + hintTxt);
        tv.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.icon_empty_myaudio, 0, 0, 0);
        return emptyView;
    }

    @Override
    protected boolean shouldShowBottom() {
        return false;
    }

    @Override
    protected void loadRemote() {
        PagedList<CommonBean> itemList = getSourceList();
        // The whole stored list is shown at once, so load-more is switched off below in both
        // branches.
        if (itemList == null || itemList.size() == 0) {
            updateState(4);
        } else {
            adapter.setData(itemList);
            updateState(2);
        }
        listView.setLoadMoreEnabled(false);

    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.download_btn) {
            // The button's tag holds the row position as text; a non-numeric tag would make
            // parseInt throw.
            int pos = Integer.parseInt(v.getTag().toString());
            CommonBean bean = adapter.getItem(pos);
            if (bean == null)
                return;
            if (contentBean != null) {
                // Songs are physically deleted; the other categories are favorites, so they are
                // only unmarked and the removal is logged as an unfavorite.
                if (contentBean.type == 9) {
                    DownloadManager.getInstance()
                            .deleteSong(bean);
                } else {
                    DownloadManager.getInstance().removeFavorite(bean);
                    AnalysisLogger.logFav(bean.id, contentBean.id, false,
                            "fav");
                }
                if (adapter.removeItem(pos)) {
                    // When the last row goes, the view switches to the same state used for an
                    // empty list instead of redrawing an empty adapter.
                    if (adapter.getCount() == 0)
                        updateState(4);
                    else
                        adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int position, long arg3) {
        // The player gets a new list object, marked as having no more pages, so later removals
        // from the adapter do not change the list it is playing.
        PagedList<CommonBean> itemList = new PagedList<CommonBean>();
        itemList.addAll(adapter.getData());
        itemList.setHasMore(false);
        PlayerManager.getInstance(getHostActivity()).play(itemList,
                contentBean, position);
    }

    @Override
    protected boolean isPlayPanelEnabled() {
        return true;
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        // The adapter is built once and reused; delete mode is set only at that point.
        if (adapter == null) {
            AudioListAdapter audioListAdapter = new AudioListAdapter(
                    getHostActivity());
            audioListAdapter.setDeleteMode(true);
            adapter = audioListAdapter;
        }
        return adapter;
    }

    @Override
    protected boolean isDataLoaded() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return contentBean != null ? contentBean.name : "未知分类";
    }
}
