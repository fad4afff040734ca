/*
 * Shows a paged list of CommonBean items in a PullAndLoadListView, with rows from a subclass
 * adapter and two list headers (a banner and a grid) added before the adapter is set. Requests go
 * through ServerApi by page, and parseResponse reads the "list", "ad" and "nav" arrays.
 * applyResults either fills the list for a first page or appends later pages, and keeps
 * contentList, adList and navList so they can be reapplied without network. A playback listener,
 * registered only for some list types, marks the playing row. An EventBus event clears everything
 * and reloads from page 0.
 */
package com.melnodex.child.story.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.Callbacks;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.HeaderArrayPagedParser;
import com.melnodex.child.story.data.parser.PagedParser;
import com.melnodex.child.story.media.NullPlaybackCallbacks;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.media.StoryPlayback;
import com.melnodex.child.story.messagemgr.events.AckEvents;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.GridAdapter;
import com.melnodex.child.story.ui.controller.MainPlayController;
import app.display.DensityUtils;
import com.melnodex.child.story.ui.util.LayoutUtil;
import com.melnodex.child.story.ui.view.HeaderAdController;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.child.story.ui.view.MyGridView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 显示 ListView 的基类
 */
public abstract class DuoListFragment extends BaseLoadableFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    private static final String TAG = "DuoListViewFrg";
    // 分页解析器
    private PagedParser<CommonBean> parser;
    // ListView 控件
    protected PullAndLoadListView listView;
    // 当前ListView的Adapter
    protected BaseListAdapter<CommonBean> adapter;
    /**
     * 是否把使用bean(CommonBean)的title作为页面的title
     */
    protected boolean titleFromItem = false;
    /**
     * Returned by isPreloadEnabled, so a subclass turns preloading off by setting it false.
     */
    protected boolean loadMoreEnabled = true;

    /**
     * Pixel padding for shown header views, converted in onCreate from 1 dp top, 20 dp bottom and
     * 7 dp on each side; hidden views get zero padding instead.
     */
    protected int paddingTop;
    protected int paddingBottom;
    protected int paddingLeft;
    protected int paddingRight;

    protected HeaderAdController headerBanner;
    /**
     * The inner view from headerBanner.getHeaderView(), not the view added as the list header; its
     * visibility and padding are what show or hide the banner.
     */
    protected View bannerContentView;
    private View gridHeaderView;
    private GridAdapter gridAdapter;
    /**
     * The banner copy placed in headerLayout2 when an ad asks to be pinned; it is kept so the next
     * such ad can remove it first and only one copy stays there.
     */
    private View fixedBannerView;

    private StoryPlayback.PlaybackCallbacks playListener = new NullPlaybackCallbacks() {
        @Override
        public void onBookChanged(boolean isPlaying, CommonBean resource) {
            // Acts only when this page's bean is the book now playing; the listener is registered
            // only when isPlayableType found a bean in onCreate.
            if (adapter != null && adapter.getOrCreateList() != null && bean.tableId == PlaybackState.mBookId) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    CommonBean item = adapter.getItem(i);
                    // Cached items keep their own flag and are skipped.
                    if (item == null || item.isCached) {
                        continue;
                    }
                    boolean isFav = item.isFavorite;
                    // isFavorite serves as the playing marker here: it becomes true only for the
                    // item whose tableId equals PlaybackState.mRid.
                    item.isFavorite = item.tableId == PlaybackState.mRid;
                    // Only rows whose flag flipped are redrawn; for example, moving play from item
                    // 3 to item 5 refreshes just those two rows.
                    if (isFav ^ item.isFavorite) {
                        listView.refreshItem(i);
                    }
                }
            }
        }
    };

    private HeaderAdController.HeaderAdListener headerListener = new HeaderAdController.HeaderAdListener() {
        @Override
        public void onAdBound(CommonBean banner) {
            // An extraStr2 of "1" moves the banner out of the list into headerLayout2 above it;
            // any other value shows the in-list banner with the usual padding.
            if ("1".equals(banner.extraStr2)) {
                setPaddedVisibility(bannerContentView, false);
                // A fresh header view is created instead of reusing the one in the list, and
                // bannerContentView is repointed at its inner view, so later show and hide calls
                // act on the pinned copy.
                View bs = headerBanner.createHeaderView();
                bannerContentView = headerBanner.getHeaderView();
                if (fixedBannerView != null) {
                    headerLayout2.removeView(fixedBannerView);
                }
                fixedBannerView = bs;
                headerLayout2.addView(bs, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
                headerLayout2.setVisibility(View.VISIBLE);
            } else {
                setPaddedVisibility(bannerContentView, true);
            }
        }

        @Override
        public void onAdConsumed() {

        }

        @Override
        public void onClick(View childView) {

        }
    };

    /**
     * The ListView counts its header views in a tap's position; the pages get the row of their own
     * list, the headers taken off.
     */
    protected AdapterView.OnItemClickListener rowClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // With only the banner and grid headers from initHeaderBanner, a tap at position 2
            // reaches onItemClick as row 0.
            DuoListFragment.this.onItemClick(parent, view, position - listView.getHeaderViewsCount(), id);
        }
    };

    /**
     * These lists hold the last first-page results, and contentList also grows with each appended
     * page; reloadData reapplies all three when contentList is non-empty.
     */
    protected PagedList<CommonBean> adList = new PagedList<>();
    protected PagedList<CommonBean> contentList = new PagedList<>();
    private PagedList<CommonBean> navList = new PagedList<>();

    protected RelativeLayout headerLayout2 = null;
    protected RelativeLayout bottomLayout = null;

    protected int maxListSize = 100;

    protected boolean hasHeaderLayout() {
        return false;
    }

    protected boolean hasBottomLayout() {
        return false;
    }

    /**
     * 创建 ListView 对应的 Adapter
     *
     * @return 对应的 Adapter
     */
    protected abstract BaseListAdapter<CommonBean> createAdapter();

    @Override
    protected View createContentView(ViewGroup container) {
        // 载入页面
        View contentView = getInflater().inflate(R.layout.common_listview_fragment, container, false);

        // Found here for every subclass; initHeaderLayout fills it only when hasHeaderLayout
        // returns true.
        headerLayout2 = contentView.findViewById(R.id.header_layout);
        bottomLayout = contentView.findViewById(R.id.bottom_layout);

        // 设置 ListView 的基本行为
        listView = contentView.findViewById(R.id.content_lv);
        listView.setRefreshable(false);
        autoLoad = false;
        // Pull-to-refresh is off, so reaching the end of the list is the only gesture here that
        // calls loadData.
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadData();
            }
        });

        // Headers are added before setAdapter below, because ListView on older Android versions
        // throws if a header is added after the adapter is set.
        initHeaderBanner();
        // 创建 ListView 的 adapter
        adapter = createAdapter();
        // A subclass may return null; then the list gets no adapter or click handling, and
        // parseResponse skips applying results.
        if (adapter != null) {
            // 设置 adapter
            listView.setAdapter(adapter);
            // 设置监听器
            listView.setOnItemClickListener(rowClickListener);
            // The adapter also gets this fragment as a click listener, while rowClickListener
            // handles list taps already shifted past the headers.
            adapter.setOnItemClickListener2(this);
            if (bean != null) {
                // The bean's method value picks the adapter's view mode; with no bean the adapter
                // keeps its default.
                adapter.setViewMode(bean.method);
            }
        }
        initHeaderLayout(contentView);
        onViewInit(contentView);
        return contentView;
    }

    protected void onViewInit(View contentView) {

    }

    protected MyGridView createGridView() {
        @SuppressLint("InflateParams")
        MyGridView view = (MyGridView) getHostActivity().getLayoutInflater().inflate(
                R.layout.cat_header_grid_view, null);
        // columnCount is read only when the grid is built, which createContentView does through
        // initHeaderBanner, so a later change does not reflow this grid.
        view.setNumColumns(columnCount);
        // A transparent selector drawable, so tapped cells show no highlight.
        view.setSelector(new ColorDrawable(0));
        customizeGridView(view);
        return view;
    }

    protected void customizeGridView(MyGridView view) {
    }

    private void initHeaderLayout(View root) {
        if (!hasHeaderLayout()) {
            return;

        }
        headerLayout2 = root.findViewById(R.id.header_layout);
        LayoutUtil.show(getHostActivity(), getInflater(), headerLayout2);
    }

    /**
     * 创建列表头部的网格视图
     */
    protected View createGridHeader(PagedList<CommonBean> headerList) {
        GridView gridView = createGridView();
        // Created lazily on the first call; onMsg_GradeChanged and applyResults later fill this
        // same instance.
        gridAdapter = getGridAdapter();
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(gridAdapter);
        // initHeaderBanner passes null, so with a bean the grid starts with no items until
        // applyResults fills it.
        if (bean != null) {
            gridAdapter.setItems(headerList, bean.title);
        }
        return gridView;
    }

    protected GridAdapter getGridAdapter() {
        if (gridAdapter == null) {
            // Sized with twice the column count, which is 10 with the default of 5 columns.
            gridAdapter = new GridAdapter(getHostActivity(), columnCount * 2, bean);
        }
        return gridAdapter;
    }

    protected PagedParser<CommonBean> getParser() {
        if (parser == null) {
            // Created once and shared by the "list", "ad" and "nav" parses.
            parser = new HeaderArrayPagedParser<>();
        }
        return parser;
    }

    protected void setPaddedVisibility(View view, boolean visible) {
        setVisibilityAndPadding(view, visible, paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    protected void setVisibilityAndPadding(View view, boolean visible, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }
        if (visible) {
            view.setVisibility(View.VISIBLE);
            view.setPadding(left, top, right, bottom);
        } else {
            // Hidden views also lose their padding, so showing one again must go through this
            // method to get the padding back.
            view.setVisibility(View.GONE);
            view.setPadding(0, 0, 0, 0);
        }
    }

    protected void reload() {
        updateStateViews(STATE_LOADING);
        reloadData();
    }

    /**
     * Runs on the main thread for each AckEvents.ErrorAck posted to the default EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_GradeChanged(AckEvents.ErrorAck error) {
        // Everything kept is cleared first, so the reloadData called by reload finds contentList
        // empty and fetches from the server instead of reapplying old lists.
        if (contentList != null) {
            contentList.clear();
        }
        if (adList != null) {
            adList.clear();
        }
        if (adapter != null) {
            adapter.clearItems();
        }
        if (gridAdapter != null) {
            gridAdapter.setItems(null, null);
        }
        if (gridHeaderView != null) {
            setPaddedVisibility(gridHeaderView, false);
        }

        if (bannerContentView != null) {
            setPaddedVisibility(bannerContentView, false);
        }

        autoLoad = false;
        // Page counting restarts at 0 for the fresh load.
        pageIndex = 0;
        reload();

    }

    @Override
    protected String getTitle() {
        // The title comes from the bean only when titleFromItem is set; otherwise the title is
        // empty.
        if (titleFromItem && bean != null) {
            return bean.title;
        }
        return "";
    }

    @Override
    protected void reloadData() {
        // The adapter is emptied first, so applyResults takes its first-page branch and replaces
        // the data instead of appending to it.
        if (adapter != null) {
            adapter.clearItems();
        }
        if (contentList != null && contentList.size() > 0) {
            // Reapplies the kept lists without network; the argument positions match how
            // applyResults stored them, so each array reappears where it was shown before.
            applyResults(navList, adList, contentList);
        } else {
            super.reloadData();
        }
    }

    /*
     * 是否开启预加载
     */
    @Override
    protected boolean isPreloadEnabled() {
        return loadMoreEnabled;
    }

    @Override
    protected RequestParams createRequest(boolean isReload) {

        // A reload always asks for page 0, otherwise the base class's current pageIndex, both with
        // pageSize items.
        if (isReload) {
            return ServerApi.buildBeanListUrl(bean, 0, pageSize);
        } else {
            return ServerApi.buildBeanListUrl(bean, pageIndex, pageSize);
        }
    }

    @Override
    protected int parseResponse(JSONObject response, boolean isReload) {
        if (response == null) {
            // With no response, the current state page stays.
            return getState();
        }
        PagedList<CommonBean> list = null;
        if (response.has("list")) {
            // Each parsed bean passes through StoryLocalManager's isFavorite and checkDownloaded
            // before it is kept.
            list = getParser().parseList(response, "list", CommonBeanParser.getInstance(), null,
                    new Callbacks.ResultCallback<CommonBean>() {
                        @Override
                        public CommonBean onResult(CommonBean bean, Object userData) {
                            StoryLocalManager.getInstance().isFavorite(bean);
                            StoryLocalManager.getInstance().checkDownloaded(bean);
                            return bean;
                        }
                    });
        }
        // A local variable shadowing the field of the same name; the field is set only in
        // applyResults.
        PagedList<CommonBean> adList = null;
        // A missing or empty "list" shows the empty page.
        if (null == list || list.size() == 0) {
            return STATE_EMPTY;
        }
        // A page older than the one expected is dropped: with pageIndex 3, a response for page 2
        // leaves the state as it is.
        if (list.getCurPage() < pageIndex) {
            return getState();
        }
        if (adapter != null) {
            PagedList<CommonBean> navList = null;
            if (response.has("nav")) {
                navList = getParser().parseList(response, "nav", CommonBeanParser.getInstance(), null, null);
            }
            if (response.has("ad")) {
                adList = getParser().parseList(response, "ad", CommonBeanParser.getInstance(), null, null);
            }
            // The "ad" array goes in as navList and drives the header banner, while the "nav"
            // array goes in as adList and fills the header grid.
            return applyResults(adList, navList, list);
        }
        // Without an adapter, nothing is shown and the state does not change.
        return getState();
    }

    protected int applyResults(PagedList<CommonBean> navList, PagedList<CommonBean> adList,
                               PagedList<CommonBean> list) {
        // A hook for subclasses, called before anything is applied.
        onBeforeApply(navList, adList, list);
        // An empty adapter means a first page or a reload, so the lists replace the kept ones and
        // the headers may be shown; otherwise the page is appended.
        if (adapter.isEmpty()) {
            if (list == null || list.isEmpty()) {
                return STATE_EMPTY;
            }
            if (navList != null && !navList.isEmpty()) {
                // headerBanner reports back through headerListener.onAdBound, which picks the
                // in-list banner or the pinned one.
                headerBanner.showHeaderAd(bean, navList);
            }
            if (adList != null && !adList.isEmpty()) {
                gridAdapter.setItems(adList, bean == null ? "" : bean.title);
                setPaddedVisibility(gridHeaderView, true);
            }
            adapter.setItems(list);
            listView.setHasMore(list.HasMore());
            // Storing the lists after they are shown lets reloadData reapply them later.
            this.adList = adList;
            this.contentList = list;
            this.navList = navList;
        } else {
            // contentList grows so that hasMore and any later reapply cover every loaded page, and
            // appendFiltered adds the same page to the rows.
            contentList.appendList(list);
            adapter.appendFiltered(list);
            // hasMore is read from contentList after the append, not from the incoming page.
            listView.setHasMore(contentList.HasMore());
        }
        return STATE_CONTENT;
    }

    protected void onBeforeApply(PagedList<CommonBean> navList, PagedList<CommonBean> sub_nav,
                                 PagedList<CommonBean> list) {

    }

    protected void initHeaderBanner() {
        // Order matters: the banner header is added first so it sits above the grid, and both
        // start hidden until applyResults has data for them.
        headerBanner = new HeaderAdController(getHostActivity());
        headerBanner.setListener(headerListener);
        View bs = headerBanner.createHeaderView();
        listView.addHeaderView(bs);
        bannerContentView = headerBanner.getHeaderView();
        // The inner view is hidden, not the header itself, so the header stays in the list with no
        // visible content.
        setPaddedVisibility(bannerContentView, false);
        View gridHeader = createGridHeader(null);
        gridHeaderView = gridHeader;
        listView.addHeaderView(gridHeader);
        setPaddedVisibility(gridHeaderView, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bean must be set before onCreate for this check to pass; only these list types
        // follow playback.
        if (isPlayableType()) {
            MainPlayController.getInstanceForContext(getHostActivity()).addListener(playListener);
        }
        EventBus.getDefault().register(this);
        // Padding for shown headers, converted from dp for the screen density.
        paddingTop = DensityUtils.dpToPx(getHostActivity(), 1.0F);
        paddingBottom = DensityUtils.dpToPx(getHostActivity(), 20.0F);
        paddingLeft = paddingRight = DensityUtils.dpToPx(getHostActivity(), 7.0F);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removed unconditionally, even when onCreate did not add it.
        MainPlayController.getInstanceForContext(getHostActivity()).removeListener(playListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Grid column count, read when the header grid and its adapter are built.
     */
    protected int columnCount = 5;

    // 只有这些列表类型需要跟随播放状态刷新
    private boolean isPlayableType() {
        if (bean != null) {
            switch (bean.method) {
                case 1:
                case 10:
                case 9:
                case 11:
                    return true;
                default:
                    break;
            }
        }
        return false;
    }
}
