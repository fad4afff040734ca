/*
 * Shows a user's published videos in a staggered grid whose column count comes from getSpanCount.
 * parseResponse parses the "list" array of each page and passes it to applyVideos. applyVideos
 * appends it to both the adapter and videoList, and on the last page drops the load-more footer
 * and the scroll listener. Tapping an item plays the adapter's whole list from that index. No
 * request is built until a non-zero userId is set through newInstance or switchUser.
 */
package com.melnodex.child.story.ui.frg.user;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melnodex.child.story.base.network.ApiRequests;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.JsonListParser2;
import com.melnodex.child.story.media.data.AlbumSongList;
import com.melnodex.child.story.media.mgr.VideoPlayManager;
import com.melnodex.child.story.ui.adapter.RecyclerHeaderFooterAdapter;
import com.melnodex.child.story.ui.adapter.RecyclerViewAdapter;
import com.melnodex.child.story.ui.adapter.UserVideoListAdapter;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.melnodex.games.aiword.R;

import org.json.JSONObject;

/**
 * 用户的发布作品的视频页
 */
@Deprecated
public class UserSVideoWorks extends UserScrollSubFrg {

    private long userId;
    protected PagedList<CommonBean> videoList = new PagedList<>();
    private boolean hasLoaded = false;
    private View moreDataView;

    public static UserSVideoWorks newInstance() {
        return new UserSVideoWorks();
    }

    public static UserSVideoWorks newInstance(long userId) {
        UserSVideoWorks fragment = new UserSVideoWorks();
        fragment.userId = userId;
        return fragment;
    }

    @Override
    protected RecyclerHeaderFooterAdapter createAdapter(DuoRecycleView recyclerView, int headerHeight, int footerHeight) {
        adapter = new UserVideoListAdapter(getHostActivity(), getSpanCount());
        moreDataView = getInflater().inflate(R.layout.list_more_data, recyclerView, false);
        adapter.setFooterView(moreDataView);
        // With a positive header height, an empty spacer of that height is added as the header,
        // and it takes focus in touch mode.
        if (headerHeight > 0) {
            RelativeLayout headerLayout = new RelativeLayout(getHostActivity());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
            View header = new View(getHostActivity());
            headerLayout.addView(header, params);
            headerLayout.setFocusableInTouchMode(true);
            headerLayout.requestFocus();
            adapter.setHeaderView(headerLayout);
        }
        adapter.setItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int index, View view) {
                // Without a contentBean, playback gets a placeholder bean with rid 0 and resType
                // 103.
                CommonBean bean = (contentBean == null ? new CommonBean.CommonBeanBuilder().setRid(0).setResType(103).build() : contentBean);
                // The whole adapter list is passed with the tapped index, so playback can continue
                // through the other loaded videos.
                AlbumSongList list = new AlbumSongList(bean, adapter.getDataList(), index);
                VideoPlayManager.getInstance().play(getHostActivity(), list);
            }
        });
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(getSpanCount(),
                StaggeredGridLayoutManager.VERTICAL) {
            @Override
            public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate) {
                // Both overloads return false, so focus or child rectangle requests never make the
                // grid scroll.
                return requestChildRectangleOnScreen(parent, child, rect, immediate, false);
            }

            @Override
            public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate,
                                                         boolean focusedChildVisible) {
                return false;
            }
        };
        // GAP_HANDLING_NONE keeps items in their columns instead of moving them to fill gaps.
        // Prefetch lets the grid lay out upcoming items ahead of scrolling.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        layoutManager.setItemPrefetchEnabled(true);
        return layoutManager;
    }

    /**
     * Used by both the adapter and the layout manager, so overriding it changes the column count
     * in both together.
     */
    protected int getSpanCount() {
        return 3;
    }

    public void resetData() {
        pageIndex = 0;
        if (adapter != null) {
            adapter.clear();
        }
        if (recyclerView != null) {
            recyclerView.scrollTo(0, 0);
        }
        videoList = new PagedList<>();
    }

    /**
     * A null page keeps the current state. Otherwise the page is appended to both adapter and
     * videoList. A page reporting no more stops further loading by removing the scroll listener
     * and footer. The result is 4 if the adapter is still empty, else 2. For example, a final page
     * of 5 videos removes the footer and returns 2.
     */
    protected int applyVideos(PagedList<CommonBean> videos) {
        if (videos == null) {
            return getState();
        }
        adapter.appendItems(videos);
        videoList.appendList(videos);
        if (!videos.HasMore()) {
            super.removeScrollListener();
            adapter.removeFooter();
        }
        if (adapter.isEmpty()) {
            return 4;
        } else {
            return 2;
        }
    }

    public void switchUser(long userId) {
        // The same user with rows already shown is not reloaded; any other case clears everything
        // and fetches from page 0.
        if (this.userId == userId && adapter != null && !adapter.isEmpty()) {
            return;
        }
        this.userId = userId;
        resetData();
        loadRemote();
    }

    @Override
    protected NetworkRequest buildRequest(boolean isFirstPage) {
        // A zero userId yields no request, as with the no-argument newInstance until switchUser
        // sets a user.
        if (userId == 0) {
            return null;
        }
        if (isFirstPage) {
            return ApiRequests.getUserVideoWorks(userId, 0, pageSize);
        } else {
            return ApiRequests.getUserVideoWorks(userId, pageIndex, pageSize);
        }
    }

    @Override
    protected int parseResponse(JSONObject response, boolean isFirstPage) {
        if (response == null) {
            return getState();
        }
        PagedList<CommonBean> tlist = null;
        if (response.has("list")) {
            @SuppressWarnings("deprecation")
            JsonListParser2<CommonBean> tParser = new JsonListParser2<>();
            tlist = tParser.parse(response, "list", CommonBeanParser.create(), null, null);
        }
        // An empty or missing list keeps the current state when rows are already shown, and gives
        // 4 only when nothing has been loaded.
        if (tlist == null || tlist.size() == 0) {
            if (adapter != null && !adapter.isEmpty()) {
                return getState();
            }
            return 4;
        }
        // A page whose current index is below pageIndex, or one that arrives before the adapter
        // exists, is ignored and the state kept.
        if (tlist.getCurPage() >= pageIndex && adapter != null) {
            return applyVideos(tlist);
        }
        return getState();
    }
}
