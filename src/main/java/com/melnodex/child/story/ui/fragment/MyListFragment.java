/*
 * Shows a locally stored list chosen by bean.method (9 recent, 10 songs, 11 stories) in an audio
 * list set to edit mode. reloadData fills the adapter or shows the empty state. Each row's button
 * removes the item from the recent or favourite store and from the adapter. For the recent list,
 * the right button clears everything after a confirm dialog. Tapping a row plays the whole shown
 * list from that row.
 */
package com.melnodex.child.story.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.ui.adapter.AudioListAdapter;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.ui.utils.ViewUtils;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;

/**
 * 我的下载和收藏列表，继承本地列表播放页面。
 */
public class MyListFragment extends AudioGridFragment {
    /**
     * Returns null for a null bean or any other method value; reloadData treats that as an empty
     * list.
     */
    private PagedList<CommonBean> getListByType() {
        if (bean == null) {
            return null;
        }
        switch (bean.method) {
            case 9:
                return StoryLocalManager.getInstance().loadRecent();
            case 10:
                return StoryLocalManager.getInstance().getSongs();
            case 11:
                return StoryLocalManager.getInstance().getStories();
            default:
                break;

        }
        return null;
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        // Created once and put into edit mode.
        if (adapter == null) {
            adapter = new AudioListAdapter(getHostActivity());
            ((AudioListAdapter)adapter).setEditMode(true);
        }
        return adapter;
    }


    @Override
    protected void onRightButtonInit() {
        if (bean == null) {
            return;
        }
        // Only the recent list gets the clear-all button.
        if (bean.method == 9) {
            rightButton.setStatusImage("icon_delete");
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DuoDialog dlg = DuoDialog.create(getHostActivity(), R.id.common_dialog);
                    DialogButton btnOk = new DialogButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On confirm, the stored recent list is cleared first, then the
                            // adapter's items, and then the empty state is shown. The cancel
                            // button has no listener.
                            StoryLocalManager.getInstance().clearRecent();
                            adapter.clearItems();
                            adapter.refresh();
                            setStateIfAllowed(STATE_EMPTY);
                        }
                    });

                    DialogButton btnCancel = new DialogButton("取消", null);
                    dlg.show("提示", "确定要清空列表么？", btnOk, btnCancel);
                }
            });
        }
    }

    @Override
    protected String getTitle() {
        return bean == null ? "未知分类" : bean.title;
    }

    @Override
    protected boolean hasBottomLayout() {
        return false;
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        String emptyStrKey = "儿歌";
        // The empty hint names stories when the title ends with the story word, and songs
        // otherwise.
        if (getTitle().endsWith("故事")) {
            emptyStrKey = "故事";
        }

        View emptyBase = getInflater().inflate(R.layout.my_list_empty_view, null);
        TextView tv = ViewUtils.setText(emptyBase, R.id.empty_indicate_tv, "您的列表是空的\n请到\"宝宝听\"下载" + emptyStrKey);
        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_empty_myaudio, 0, 0, 0);
        return emptyBase;
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == R.id.download_btn) {
            // The button's tag carries the row index as text; parseInt throws if it is not a
            // number.
            int index = Integer.parseInt(v.getTag().toString());
            // This local bean is the row item and shadows the field; the list's source is read as
            // this.bean.
            CommonBean bean = adapter.getItem(index);
            if (bean == null || this.bean == null) {
                return;
            }
            // Rows of the recent list leave the recent store; rows of other lists lose their
            // favourite mark and the removal is logged.
            if(this.bean.method == 9) {
                StoryLocalManager.getInstance().removeRecent(bean);
            } else {
                StoryLocalManager.getInstance().removeFavorite(bean);
                AnalysisLogger.sendFavoriteLog(bean.tableId, this.bean.tableId, false, "fav");
            }
            // The adapter changes only when removeItemAtSafe reports a removal. If that leaves no
            // rows, the empty state replaces the list.
            if (adapter.removeItemAtSafe(index)) {
                if (adapter.getCount() == 0) {
                    setStateIfAllowed(STATE_EMPTY);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        PagedList<CommonBean> playList = new PagedList<>();

        // Copies every adapter item and marks the list complete, so playback covers exactly the
        // rows shown and pos indexes into them.
        playList.addAll(adapter.getOrCreateList());
        playList.setHasMore(false);

        // 播放列表
        PlayLauncher.getInstanceFor(getHostActivity()).playChapter(playList, bean, pos);
    }

    @Override
    protected boolean isPreloadEnabled() {
        return false;
    }

    @Override
    protected void reloadData() {
        PagedList<CommonBean> list = getListByType();
        // A null or empty store result shows the empty state. Either way, the list view is told
        // there are no more pages.
        if (list != null &&list.size() != 0) {
            adapter.setItems(list);
            setStateIfAllowed(STATE_CONTENT);
        } else {
            setStateIfAllowed(STATE_EMPTY);
        }
        listView.setHasMore(false);
    }
}
