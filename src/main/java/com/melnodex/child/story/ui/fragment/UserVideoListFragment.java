/*
 * Shows a server-loaded, paged staggered grid of videos for a bean's table id and plays the list
 * when an item is tapped. Pages come from createRequest and parseResponse in the base loader, and
 * every accepted page goes through appendData into both the adapter and dataList. The scroll
 * listener asks for the next page when the grid is idle at its end. After a tap, PageLoader keeps
 * fetching from the current page and sends the results through dataCallback. EventBus registration
 * and the PageLoader listener last from createContentView to onDestroyView.
 */
package com.melnodex.child.story.ui.fragment;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.ObjectPagedParser;
import com.melnodex.child.story.media.data.PlayList;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.messagemgr.events.CountEvents;
import com.melnodex.child.story.ui.adapter.BaseListAdapter2;
import com.melnodex.child.story.ui.adapter.UserVideoAdapter;
import com.melnodex.child.story.ui.controller.PageLoader;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.melnodex.core.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class UserVideoListFragment extends BaseLoadableFragment {
    private static final String TAG = "UserVideoListFrg";

    protected DuoRecycleView recyclerView;
    protected UserVideoAdapter adapter;
    private View moreDataView;
    /**
     * Set from bean.title only when that title is not empty, and returned as the page title.
     */
    protected String title4 = "";
    /**
     * Returned by isPreloadEnabled to turn preloading on or off.
     */
    private boolean enableLoadMore = false;

    private boolean playRequested = false;

    /**
     * Keeps every appended page, so reloadData can refill an empty adapter without a network
     * request.
     */
    protected PagedList<CommonBean> dataList = new PagedList<CommonBean>();

    /**
     * Pages that PageLoader fetches during playback are appended to the grid. pageIndex is then
     * moved past them so the grid's own next request follows on.
     */
    private PageLoader.PageListener dataCallback = new PageLoader.PageListener() {

        @Override
        public void onPage(final PagedList<CommonBean> newList) {
            appendData(newList);
            pageIndex++;
        }
    };

    public static UserVideoListFragment newDefaultInstance() {
        CommonBean bean = new CommonBean.Builder().setTableId(0).build();
        return newInstance(bean, false);
    }

    public static UserVideoListFragment newInstance(CommonBean bean, boolean loadmore) {
        return newInstanceWithOptions(bean, loadmore, true);
    }

    public static UserVideoListFragment newInstanceWithOptions(CommonBean bean, boolean loadmore, boolean showStatus) {
        UserVideoListFragment f = new UserVideoListFragment();

        // A null bean is replaced by a table 0 bean. Any bean has its method set to 103, which
        // changes the caller's object too.
        if (bean == null) {
            bean = new CommonBean.Builder().setTableId(0).build();
        }
        bean.method = 103;
        f.bean = bean;
        f.showStatus = showStatus;
        if (!StringUtils.isEmpty(bean.title)) {
            f.title4 = bean.title;
        }
        f.enableLoadMore = loadmore;

        return f;
    }

    @Override
    protected String getTitle() {
        return title4;
    }

    protected int getSpanCount() {
        return 2;
    }

    @Override
    protected boolean isPreloadEnabled() {
        return enableLoadMore;
    }


    @Override
    protected int parseResponse(JSONObject response, boolean preload) {
        // A null response leaves the current state unchanged.
        if (null == response)
            return getState();
        PagedList<CommonBean> newlist = null;
        if (response.has("list")) {
            ObjectPagedParser<CommonBean> dataParser = new ObjectPagedParser<>();
            newlist = dataParser.parseList(response, "list", CommonBeanParser.getInstance(), null, null);
        }
        if (newlist == null || newlist.size() == 0) {
            if (adapter == null || adapter.isEmpty()) {
                // STATE_EMPTY is returned when there is nothing to show; existing items keep the
                // current state when a page comes back empty.
                return STATE_EMPTY;
            }
            return getState();
        }
        // A page is appended only when its page number is at least pageIndex and the view exists.
        // For example, with pageIndex 2, a page reporting page 1 is dropped.
        if (newlist.getCurPage() >= pageIndex && adapter != null) {
            return appendData(newlist);
        }
        return getState();
    }

    protected int appendData(PagedList<CommonBean> list) {
        if (list == null)
            return getState();
        adapter.appendItems(list);
        dataList.appendList(list);
        // On the last page, the scroll listener and the footer are removed, so scrolling no longer
        // triggers loads.
        if (!list.HasMore()) {
            recyclerView.removeOnScrollListener(scrollListener);
            adapter.removeFooter();
        }

        // Returns STATE_EMPTY for an empty list and STATE_CONTENT otherwise, the same codes
        // parseResponse uses.
        return adapter.isEmpty() ? STATE_EMPTY : STATE_CONTENT;
    }

    @Override
    public void onDestroyView() {
        // The PageLoader listener is removed as well, so pages that arrive after the view is gone
        // are not appended to it.
        EventBus.getDefault().unregister(this);
        PageLoader.getInstance().removeListener(dataCallback);
        super.onDestroyView();
    }

    /**
     * Sized to the span count on the first scroll. It holds each column's last visible position.
     */
    private int[] lastPositions;
    /**
     * The highest last-visible position across all columns, updated on every scroll.
     */
    private int lastMaxPosition;
    private int scrollState = 0;
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        private int findMax(int[] lastPositions2) {
            // The array is never empty here, because it is sized to the span count. For example,
            // [7, 9] gives 9.
            int max = lastPositions2[0];
            for (int value : lastPositions2) {
                if (value > max) {
                    max = value;
                }
            }
            return max;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            scrollState = newState;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Here lastPosition holds the adapter's item count and totalItemCount holds the number
            // of attached child views.
            int lastPosition = recyclerView.getLayoutManager().getItemCount();
            int totalItemCount = layoutManager.getChildCount();
            // Loads when children exist, scrolling has stopped, and the highest visible position
            // reaches the last item. For example, with 20 items the check compares against 19, so
            // a lastMaxPosition of 19 triggers loadData.
            if (totalItemCount > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE
                    && lastMaxPosition >= --lastPosition) {
                loadData();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // The cast depends on the StaggeredGridLayoutManager that createContentView installs.
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            if (lastPositions == null) {
                lastPositions = new int[layoutManager.getSpanCount()];
            }
            layoutManager.findLastVisibleItemPositions(lastPositions);
            lastMaxPosition = findMax(lastPositions);
        }
    };

    @Override
    protected View createContentView(ViewGroup group) {
        EventBus.getDefault().register(this);
        View view = getInflater().inflate(R.layout.frg_user_video_list, group, false);
        recyclerView = (DuoRecycleView) findView(view, R.id.recycler);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(getSpanCount(),
                StaggeredGridLayoutManager.VERTICAL);
        // 0 is GAP_HANDLING_NONE, so the manager does not shift items to close gaps between
        // columns.
        layoutManager.setGapStrategy(0);
        layoutManager.setItemPrefetchEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter and the layout share getSpanCount, so a subclass that overrides it changes
        // both.
        adapter = new UserVideoAdapter(getHostActivity(), getSpanCount());
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);

        moreDataView = getInflater().inflate(R.layout.list_more_data, recyclerView, false);
        // The footer stays until appendData gets a page with no more data after it.
        adapter.setFooterView(moreDataView);
        adapter.setItemClickListener(new BaseListAdapter2.ItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                CommonBean curBean = bean;
                if (curBean == null) {
                    // When no bean is set, the play list gets a table 0, method 103 bean.
                    curBean = new CommonBean.Builder().setTableId(0).setMethod(103).build();
                }
                playRequested = true;
                //从页面开始播放当前video,但是需要保存每次列表返回的数据
                PlayList playList = new PlayList(curBean, adapter.getDataList(), position);
                // PageLoader starts from the current pageIndex, with the tapped position and
                // whether a footer exists. The listener is then added so the pages it fetches flow
                // back into the grid.
                PageLoader.getInstance().start(pageIndex, pageSize, bean, position, adapter.hasFooterView());
                PageLoader.getInstance().addListener(dataCallback);
                MediaManager.getController().playList(getHostActivity(), playList);
            }
        });
        return view;
    }

    private boolean initialized2 = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_PlayUserVideo(CountEvents.CountEvent event) {
        if (event == null) {
            return;
        }
        // The grid only scrolls when the adapter's data list equals the controller's current play
        // list. The event count is used as the item position, and offset 0 puts that item at the
        // top.
        if (adapter.getDataList().equals(MediaManager.getController().getPlayList())) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.scrollToPositionWithOffset(event.getCount(), 0);
        }
    }

    @Override
    protected RequestParams createRequest(boolean isReload) {
        // A reload always asks for page 0. Other requests use pageIndex, with table id 0 when
        // there is no bean.
        if (isReload) {
            return ServerApi.getDsVideos(0, pageSize, bean == null ? 0 : bean.tableId);
        }
        return ServerApi.getDsVideos(pageIndex, pageSize, bean == null ? 0 : bean.tableId);
    }

    @Override
    public void reloadData() {
        // Does nothing when items are already shown. When the adapter is empty but dataList kept
        // pages, it is refilled from them. Only when both are empty does the base reload run.
        if (adapter != null && !adapter.isEmpty()) {
            return;
        }
        if (adapter != null && dataList != null && !dataList.isEmpty()) {
            adapter.clearItems();
            adapter.appendItems(dataList);
            return;
        }
        super.reloadData();
    }

}
