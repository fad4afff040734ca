/*
 * Shows one user's videos as a staggered grid of three columns and loads them page by page for the
 * fragment's userId. The base class calls buildRequest to get each page request and parseResponse
 * to turn the JSON reply into a view state. parseResponse hands non-empty, current pages to
 * appendList, which adds the items to the adapter and drops the load-more footer once the server
 * reports no further pages. reloadData resets paging and restores that footer so loading starts
 * again from page 0. Tapping a tile hands the adapter's whole list to the player, starting at that
 * position.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.base.network.ApiRequests;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.JsonListParser2;
import com.melnodex.child.story.media.data.AlbumSongList;
import com.melnodex.child.story.media.mgr.PlayerManager;
import com.melnodex.child.story.ui.adapter.RecyclerHeaderFooterAdapter;
import com.melnodex.child.story.ui.adapter.RecyclerViewAdapter;
import com.melnodex.child.story.ui.adapter.UserVideoListAdapter;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.melnodex.games.aiword.R;

import org.json.JSONObject;

public class SimpleUserVideos extends SimpleBaseUserFrg {
    private View loadMoreView;

    /**
     * Factory that pre-fills contentBean with fixed page metadata; the same contentBean is later
     * handed to the player when a tile is tapped.
     */
    public static SimpleUserVideos newInstance() {
        SimpleUserVideos newFragment = new SimpleUserVideos();
        newFragment.contentBean = new CommonBean();
        newFragment.contentBean.pageName = "user_home";
        newFragment.contentBean.pageType = 35;
        newFragment.contentBean.from = 103;
        return newFragment;
    }

    @Override
    protected NetworkRequest buildRequest(boolean isUpdate) {
        long targetUserId = this.userId;
        // A zero userId means no user is set, so no request is built at all.
        if (targetUserId == 0)
            return null;
        // An update always asks for page 0 to refresh from the top, while a normal load uses the
        // current pageIndex.
        if (isUpdate) {
            return ApiRequests.getUserVideos(targetUserId, 0, this.pageSize);
        }
        return ApiRequests.getUserVideos(targetUserId, this.pageIndex, this.pageSize);
    }

    @Override
    protected int parseResponse(JSONObject response, boolean is_update) {
        if (response == null) {
            return getState();
        }
        // The list stays null when the reply has no "list" key, and that case falls into the empty
        // handling below.
        PagedList list = null;
        if (response.has("list")) {
            list = new JsonListParser2<>().parseList(response, "list", CommonBeanParser.getInstance(), null, null);
        }
        if (list == null || list.size() == 0) {
            // An empty page means the empty state only when nothing is shown yet; otherwise the
            // current content stays and the state is unchanged.
            if (this.adapter == null || this.adapter.isEmpty()) {
                // empty state
                return 4;
            } else {
                return getState();
            }
        }
        // A page numbered below pageIndex is stale, for example a reply for page 1 after pageIndex
        // has reached 2, so it is dropped instead of appended.
        if (list.getCurPage() < this.pageIndex || this.adapter == null) {
            return getState();
        }
        return appendList(list);
    }

    @Override
    public void reloadData() {
        // Clears the items and resets pageIndex so the next load starts at page 0; the footer is
        // re-added and canLoadMore set again because appendList removes both on the last page.
        if (this.adapter != null) {
            this.adapter.clear();
        }
        this.pageIndex = 0;
        if (null != this.adapter) {
            if (!this.adapter.hasFooter()) {
                this.adapter.setFooterView(this.loadMoreView);
            }
        }
        canLoadMore = true;
        if (null != recyclerView) {
            recyclerView.scrollTo(0, 0);
        }
    }

    @Override
    protected RecyclerHeaderFooterAdapter createAdapter(DuoRecycleView rv) {
        // The column count here matches the span count of the layout manager, since both come from
        // getColumnCount.
        this.adapter = new UserVideoListAdapter(getHostActivity(), getColumnCount());
        // The footer view is kept in a field so reloadData can reattach it after appendList has
        // removed it.
        loadMoreView = getInflater().inflate(R.layout.list_more_data, rv, false);
        this.adapter.setFooterView(loadMoreView);
        this.adapter.setItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos, View v) {
                CommonBean bean;
                // With no contentBean, a bean with id 0 and from 103 is built; the player gets the
                // adapter's full data list plus the tapped position, not just the one item.
                if (contentBean != null) {
                    bean = contentBean;
                } else {
                    bean = new CommonBean.CommonBeanBuilder().setId(0).setFrom(103).build();
                }

                AlbumSongList list = new AlbumSongList(bean, adapter.getDataList(), pos);
                PlayerManager.getInstance().play(getHostActivity(), list);
            }
        });
        return this.adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(getColumnCount(), StaggeredGridLayoutManager.VERTICAL);
        // GAP_HANDLING_NONE stops the manager from moving items between spans to fill gaps.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        layoutManager.setItemPrefetchEnabled(true);
        return layoutManager;
    }

    protected int appendList(PagedList<CommonBean> list) {
        if (null == list)
            return getState();

        // Items are appended before the HasMore check, so a last page is still shown; after it the
        // footer goes and canLoadMore is cleared.
        adapter.appendItems(list);
        if (!list.HasMore()) {
            adapter.removeFooter();
            canLoadMore = false;
        }

        // 4: empty state, 2: content state
        if (adapter.isEmpty())
            return 4;
        return 2;
    }

    /**
     * Single source of the column count used by both the adapter and the layout manager.
     */
    private int getColumnCount() {
        return 3;
    }
}
