/*
 * Shows a list page of video items and, only when the page bean's tableId is 29, adds a header
 * grid to it. parseResponse places navrec items into adList at their given positions and collects
 * supported rec items into recommendList. loadRecentBooks then merges up to two resumable recently
 * played albums with recommendations into a three-column header, working on a worker thread and
 * swapping the results in on the main thread. Tapping a row plays the non-cached rows as a queue,
 * and tapping a header cell either resumes a saved play list or opens a recommendation.
 */
package com.melnodex.child.story.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.data.Callbacks;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.HistoryManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.media.data.PlayList;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.messagemgr.events.MediaEvents;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.GridAdapter2;
import com.melnodex.child.story.ui.adapter.ManageListAdapter;
import com.melnodex.child.story.ui.controller.ContentActions;
import com.melnodex.child.story.ui.controller.PlayStateListener;
import app.display.DensityUtils;
import com.melnodex.core.thread.ThreadPool;
import com.melnodex.child.story.ui.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * [首页] 视频首页的视频列表
 */
public class VideoHomeFragment extends DuoListFragment implements View.OnClickListener {
    private final static String TAG4 = "VideoHomeFrg";

    /**
     * Maps the current item's tableId to the saved play list it came from, so a tap on a recent
     * header cell can resume that album. Built on a worker thread by loadRecentBooks and replaced
     * on the main thread.
     */
    private HashMap<Integer, PlayList> mediaById = new HashMap<Integer, PlayList>();
    /**
     * Accumulates the supported rec items across every parsed response and supplies the
     * recommendation cells of the header grid.
     */
    private PagedList<CommonBean> recommendList = new PagedList<CommonBean>();

    private PlayStateListener controller = null;
    private MyGridView headerGrid = null;

    private GridAdapter2 gridAdapter2 = null;

    @Override
    protected int parseResponse(final JSONObject rstObj, boolean isAppend) {
        // The parent parses first so its state and content are in place. A null response then
        // returns getState() rather than the parent's return value.
        int state = super.parseResponse(rstObj, isAppend);
        if (rstObj == null) {
            return getState();
        }
        if (rstObj.has("navrec")) {
            ArrayList<CommonBean> list = getParser().parseList(rstObj, "navrec",
                    CommonBeanParser.getInstance(), null, null);
            if (list != null && list.size() > 0) {
                if (adList == null)
                    adList = new PagedList<CommonBean>();
                for (CommonBean bean : list) {
                    int pos = bean.position;
                    // A position from 1 to the current size inserts at position minus one, and 0
                    // or anything larger appends. For example, with three ads, position 2 inserts
                    // at index 1, while position 0 or 7 appends. Earlier inserts shift where later
                    // ones land.
                    if (pos != 0 && pos <= adList.size()) {
                        adList.add(pos - 1, bean);
                    } else {
                        adList.add(bean);
                    }
                }
            }
        }

        if (rstObj.has("rec")) {
            PagedList<CommonBean> list = getParser().parseList(rstObj, "rec",
                    CommonBeanParser.getInstance(), new Callbacks.ItemFilter<CommonBean>() {
                        @Override
                        public boolean accept(CommonBean bean) {
                            return ContentActions.isSupportedType(bean.method);
                        }
                    }, null);
            recommendList.addAll(list);
            if (recommendList != null && recommendList.size() > 0) {
                loadRecentBooks();
            }
        }

        return state;
    }

    @Override
    protected void initHeaderBanner() {
        super.initHeaderBanner();
        // The grid starts hidden and is only shown once loadRecentBooks has items to put in it.
        if (bean != null && bean.tableId == 29) {
            headerGrid = (MyGridView) getHostActivity().getLayoutInflater().inflate(R.layout.cat_header_grid_view, null);
            headerGrid.setNumColumns(3);
            int space = DensityUtils.dpToPx(getHostActivity(), 13.0F);
            // A colour of 0 is fully transparent, so pressed cells show no selector highlight.
            headerGrid.setSelector(new ColorDrawable(0));
            headerGrid.setHorizontalSpacing(space);
            gridAdapter2 = new GridAdapter2(getHostActivity());
            headerGrid.setAdapter(gridAdapter2);
            headerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    final CommonBean bean = (CommonBean) gridAdapter2.getItem(position);
                    if (bean == null)
                        return;
                    // isSelected is reused as a marker set by loadRecentBooks: true means a
                    // recommendation, and false means a recently played item that can be resumed.
                    if (bean.isSelected) {
                        UmengShareHelper.logEventWithValue("recommend_game", "video");
                        ContentActions.openContent(getHostActivity(), bean, "video_home_rec", 29);
                    } else {
                        // The play list comes from mediaById by the cell's tableId. A missing or
                        // empty list makes the tap do nothing.
                        PlayList list = mediaById.get(bean.tableId);
                        if (list != null && list.size() >= 1) {
                            // The parent book is tagged before playing so the playback is
                            // attributed to the recent header of page 29.
                            if (list.mParentBook != null) {
                                list.mParentBook.frmPath = "video_recent";
                                list.mParentBook.rootId = 29;
                            }
                            MediaManager.getController().playList(getHostActivity(), list);
                        }
                    }
                }
            });
            listView.addHeaderView(headerGrid);
            setPaddedVisibility(headerGrid, false);
        }
    }

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        // Created only once; the flag passed in tells the adapter whether this is the tableId 29
        // page.
        if (adapter == null)
            adapter = new ManageListAdapter(getHostActivity(), (bean != null && bean.tableId == 29));
        return adapter;
    }

    public void loadRecentBooks() {
        if (bean != null && bean.tableId == 29) {
            ThreadPool.execute(ThreadPool.TaskType.NORMAL, new Runnable() {
                @Override
                public void run() {
                    // the header grid shows recently played albums first, then recommendations
                    ArrayList<CommonBean> list = DatabaseManager.getInstance().getDataHelper().getPlayedBeans(20);
                    // Requires at least one played entry and at least two cells in total once
                    // recommendations are counted; otherwise the header keeps its current state.
                    if (list != null && list.size() != 0 && list.size() + recommendList.size() >= 2) {
                        final PagedList<CommonBean> recentList = new PagedList<CommonBean>();
                        final HashMap<Integer, PlayList> byId = new HashMap<Integer, PlayList>();
                        HashSet<Integer> set = new HashSet<Integer>();
                        for (CommonBean bookBean : list) {
                            // Each played album's saved play list is loaded, and an album without
                            // a current item is skipped.
                            PlayList playList = HistoryManager.Ins.load(bookBean.tableId);
                            if (playList != null && playList.getCurBean() != null) {
                                // For tableId 29 or 10000048 the album counts only once its
                                // current index is at least 5; every other album counts whatever
                                // its index.
                                if (!(bookBean.tableId == 29 || bookBean.tableId == 10000048)
                                        || playList.getCurIndex() >= 5) {
                                    CommonBean pBean = playList.getCurBean();
                                    pBean.isSelected = false;
                                    // Both the album id and its current item id go into the set,
                                    // so recommendations of method 15 pointing at either are
                                    // skipped later.
                                    byId.put(pBean.tableId, playList);
                                    set.add(bookBean.tableId);
                                    set.add(pBean.tableId);
                                    recentList.add(pBean);
                                    // The loop stops after the second accepted album, so at most
                                    // two recent cells appear.
                                    if (recentList.size() > 1) {
                                        break;
                                    }
                                }
                            }
                        }

                        // Rechecked after filtering, because skipped albums can leave fewer cells
                        // than the first check counted.
                        if (recentList.size() == 0 || recentList.size() + recommendList.size() < 2) {
                            return;
                        }
                        // Recommendations fill the grid up to three cells. For example, two recent
                        // albums leave room for one recommendation and one leaves room for two.
                        // Every item the loop visits is marked as a recommendation, even those
                        // skipped as duplicates.
                        for (CommonBean bean : recommendList) {
                            bean.isSelected = true;
                            if (bean.method == 15 && set.contains(bean.tableId)) {
                                continue;
                            }
                            recentList.add(bean);
                            if (recentList.size() >= 3)
                                break;
                        }

                        // View updates and the swap of mediaById happen on the main thread, so
                        // click handlers only ever see a complete map that matches the shown
                        // items.
                        ThreadPool.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                int space15 = DensityUtils.dpToPx(getHostActivity(), 15.0F);
                                int space10 = DensityUtils.dpToPx(getHostActivity(), 10.0F);
                                setVisibilityAndPadding(headerGrid, true, space15, 0, space15, space10);
                                mediaById = byId;
                                gridAdapter2.setItems(recentList);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        CommonBean bean = null;
        // Row views carry their row position as a string tag, which is parsed back into an adapter
        // index.
        int pos = Integer.parseInt(v.getTag().toString());
        bean = adapter.getItem(pos);
        if (bean == null)
            return;

        switch (vid) {
            case R.id.sing_erge_btn:
                break;
            case R.id.v_share:
                UmengShareHelper.shareContent(getHostActivity(), bean, this.bean, 2);
                break;
            default:
                // Any other tagged view starts a download, and controller reports progress back to
                // the rows.
                ContentActions.downloadSong(bean, this.bean, this.getHostActivity(), controller);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        CommonBean pBean = adapter.getItem(position);
        // Tapping a cached row does nothing here.
        if (pBean != null && pBean.isCached) {
            return;
        }
        PagedList<CommonBean> list = new PagedList<CommonBean>();
        int start = -1;
        // The play queue holds only non-cached rows, and start is the tapped row's index inside
        // that filtered queue. For example, with [A cached, B, C] and position 2, the queue is [B,
        // C] and start is 1. start stays -1 only if the loop never reaches position.
        for (int i = 0; i < contentList.size(); i++) {
            CommonBean temp = contentList.get(i);
            if (temp.isCached)
                continue;
            if (start == -1 && i == position) {
                start = list.size();
            }
            list.add(temp);
        }
        // Copying the has-more flag lets the player know more pages exist beyond this queue.
        list.setHasMore(contentList.HasMore());
        MediaManager.getController().playWithList(getHostActivity(), bean, list, start);
    }

    @Override
    protected void reloadData() {
        super.reloadData();
        // After a reload the header is rebuilt only when recommendations are already present.
        if (recommendList != null && recommendList.size() > 0) {
            loadRecentBooks();
        }
    }

    @Override
    protected void onViewInit(View view) {
        // The listener refreshes single rows by position instead of redrawing the whole list when
        // play state changes.
        controller = new PlayStateListener(new PlayStateListener.ListHost() {

            @Override
            public void notifyChanged(int pos) {
                listView.refreshItem(pos);
            }

            @Override
            public CommonBean getItem(int pos) {
                return adapter.getItem(pos);
            }

        });
    }

    @Override
    protected boolean hasBottomLayout() {
        return false;
    }

    /**
     * Whenever playback starts, the recent header is rebuilt so the newly played album can appear
     * in it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Start_Play(MediaEvents.MediaItemEvent event) {
        loadRecentBooks();
    }
}
