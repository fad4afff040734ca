/*
 * Shows a paged list of CommonBean items under two optional list headers: a HeaderView fed from
 * the response's "ad" entries and a grid of "nav" entries. createContentView2 wires the list and
 * headers. parseResponse turns each page's JSON into lists and hands them to applyPageData, which
 * fills everything on the first page and only appends later pages. navList, dataList and adList
 * keep the first page, so loadRemote can rebuild the screen from them without a request. A
 * play-state listener and an EventBus grade-change subscription, registered in onCreate and
 * removed in onDestroy, keep rows and data in step with outside events.
 */
package com.melnodex.child.story.ui.frg;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.network.ApiRequests;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DownloadManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.DataParser;
import com.melnodex.child.story.data.parser.JsonListParser;
import com.melnodex.child.story.media.MediaPlayer2;
import com.melnodex.child.story.media.PlayCallbackAdapter;
import com.melnodex.child.story.media.PlayConstants;
import com.melnodex.child.story.messagemgr.events.EventMessages;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.GridItemAdapter;
import com.melnodex.child.story.ui.controller.MediaEventController;
import com.melnodex.child.story.ui.util.DensityUtils;
import com.melnodex.child.story.ui.util.HeaderViewUtils;
import com.melnodex.child.story.ui.view.HeaderView;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.UnScrollGridView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import worker.BeanWorker;

public abstract class DuoHomeListViewFrg extends LoadableFrg implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    private static final String TAG = "DuoListViewFrg";
    private DataParser<CommonBean> listParser;
    protected PullAndLoadListView listView;
    protected BaseListAdapter<CommonBean> adapter;
    protected int paddingTop;
    protected int paddingBottom;
    protected int paddingLeft;
    protected int paddingRight;
    protected HeaderView headerView;
    protected View headerContent;
    private View gridHeader;
    private GridItemAdapter gridAdapter;
    protected boolean showTitle = false;
    //是否自动加载数据
    protected boolean autoLoad = true;

    /**
     * Marks the row whose rid matches PlayConstants.mRid as playing, but only while this list's
     * contentBean.rid equals PlayConstants.mBookId. Items flagged skipPlayState are left alone.
     */
    private MediaPlayer2.PlayStateListener playStateListener = new PlayCallbackAdapter() {
        @Override
        public void onPlayStateChanged(boolean playing, CommonBean curBean) {
            if (adapter == null || adapter.getList() == null || contentBean.rid != PlayConstants.mBookId) {
                return;
            }

            for (int i = 0; i < adapter.getCount(); i++) {
                CommonBean bean = adapter.getItem(i);
                if (bean != null && !bean.skipPlayState) {
                    boolean wasSelected = bean.isPlaying;
                    bean.isPlaying = bean.rid == PlayConstants.mRid;
                    // XOR redraws only rows whose flag flipped: when playback moves from item A to
                    // item B, A goes true to false and B goes false to true, so just those two
                    // rows are refreshed.
                    if (wasSelected ^ bean.isPlaying) {
                        listView.refreshItem(i);
                    }
                }
            }
        }
    };

    //顶部的header
    private HeaderView.HeaderListener headerListener = new HeaderView.HeaderListener() {

        @Override
        public void onClick(View view) {

        }

        @Override
        public void onHeaderLoaded(CommonBean headerTopic) {
            // In header mode "1" the header view leaves the scrolling list and is pinned in
            // headerLayout2 above it. In any other mode it stays in the list and its content is
            // shown with the standard padding.
            if ("1".equals(headerTopic.headerMode)) {
                setPaddedVisibility(headerContent, false);
                View headTopic = headerView.getView();
                listView.removeHeaderView(headTopic);
                // The list keeps a laid-out header as its child until its next layout.
                listView.removeViewInLayout(headTopic);
                // Re-reads the content view, because the old reference was just hidden and padded
                // to zero inside the moved header.
                headerContent = headerView.getContentView();
                headerLayout2.addView(headTopic, new RelativeLayout.LayoutParams(-1, -2));
                headerLayout2.setVisibility(View.VISIBLE);
            } else {
                setPaddedVisibility(headerContent, true);
            }
        }

        @Override
        public void onClose() {
        }
    };

    /**
     * Hold the first page's data, and dataList also gains appended pages. loadRemote rebuilds the
     * screen from these instead of requesting again.
     */
    protected PagedList<CommonBean> navList = new PagedList<CommonBean>();
    protected PagedList<CommonBean> dataList = new PagedList<CommonBean>();
    private PagedList<CommonBean> adList = new PagedList<CommonBean>();
    //header layout id为header_layout
    protected RelativeLayout headerLayout2 = null;
    protected RelativeLayout bottomLayout = null;
    protected int maxCount = 100;
    protected int gridColumns = 5;

    //初始化header区域
    private void initHeaderLayout(View view) {
        if (!useHeaderLayout()) {
            return;
        }
        // Also set in createContentView2; this lookup runs only when useHeaderLayout() is true,
        // before HeaderViewUtils fills the layout.
        headerLayout2 = view.findViewById(R.id.header_layout);
        HeaderViewUtils.setupHeader(getHostActivity(), this.getInflater(), headerLayout2);
    }

    //用于列表数据的解析
    protected DataParser<CommonBean> getListParser() {
        // Created lazily and reused for the "list", "nav" and "ad" keys of every response.
        if (listParser == null) {
            listParser = new JsonListParser<CommonBean>();
        }
        return listParser;
    }

    protected abstract BaseListAdapter<CommonBean> createAdapter();

    //是否使用header layout
    protected boolean useHeaderLayout() {
        return false;
    }

    protected boolean shouldShowBottom() {
        return false;
    }

    //设置view的间距
    protected void setViewVisibility(View target, boolean visible, int paddingLeft, int paddingTop,
                                     int paddingRight, int paddingBottom) {
        // Hidden views also lose their padding, so a GONE header leaves no gap; shown views take
        // the given padding back.
        if (target == null) {
            return;
        }
        if (visible) {
            target.setVisibility(View.VISIBLE);
            target.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        } else {
            target.setVisibility(View.GONE);
            target.setPadding(0, 0, 0, 0);
        }
    }

    protected void setPaddedVisibility(View target, boolean visible) {
        setViewVisibility(target, visible, paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    //刷新界面
    protected void refreshList() {
        // Passes 1 to setState before loading starts; the values this fragment returns elsewhere
        // are 4 and 2.
        setState(1);
        loadRemote();
    }

    //创建请求
    @Override
    protected NetworkRequest buildRequest(boolean reload) {
        // A reload always asks for page 0; otherwise the current pageIndex is requested with the
        // same pageSize.
        return reload ? ApiRequests.getListRequest(contentBean, 0, pageSize) : ApiRequests.getListRequest(contentBean, pageIndex,
                pageSize);
    }

    @Override
    protected void loadRemote() {
        if (adapter != null) {
            // Clearing first makes the adapter empty, so applyPageData takes its first-page branch
            // and refills headers and list instead of appending to old rows.
            adapter.clear();
        }
        //如果本地数据存在，则解析本地数据
        if (dataList != null && dataList.size() > 0) {
            // When an earlier first page is held, the list is rebuilt from it with no network
            // call; after a grade change dataList is empty, so the request path runs.
            applyPageData(adList, navList, dataList);
        } else {
            super.loadRemote();
        }
    }

    @Override
    protected boolean isDataLoaded() {
        return autoLoad;
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        View contentView = getInflater().inflate(R.layout.common_listview_fragment, container, false);
        headerLayout2 = contentView.findViewById(R.id.header_layout);
        bottomLayout = contentView.findViewById(R.id.bottom_layout);
        listView = contentView.findViewById(R.id.content_lv);
        listView.setRefreshable(false);
        // Pull-to-refresh is off and shouldReload is cleared; more rows come only through the
        // load-more callback below.
        shouldReload = false;
        listView.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        // Header views are added before setAdapter, because older ListView versions reject
        // addHeaderView once an adapter is set.
        addHeaders();
        adapter = createAdapter();
        if (adapter != null) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
            adapter.setClickListener(this);
            if (contentBean != null) {
                adapter.setType(contentBean.cmd);
            }
        }
        initHeaderLayout(contentView);
        onListViewCreated(contentView);
        return contentView;
    }

    //页面生成完毕
    protected void onListViewCreated(View contentView) {

    }

    @Override
    protected int parseResponse(JSONObject res, boolean fromCache) {
        // A null response leaves the current state unchanged.
        if (res == null) {
            return getState();
        }
        //获取list的数据
        PagedList<CommonBean> list = null;
        if (res.has("list")) {
            list = getListParser().parseList(res, "list", CommonBeanParser.getInstance(), null,
                    new BeanWorker<CommonBean>() {
                        @Override
                        public CommonBean work(CommonBean bean, Object thiz) {
                            // Each parsed bean is brought in line with the download manager's
                            // download and local-file state before it reaches the adapter.
                            DownloadManager.getInstance().syncDownloadState(bean);
                            DownloadManager.getInstance().syncLocalState(bean);
                            return bean;
                        }
                    });
        }
        // An absent or empty "list" returns 4, even when "nav" or "ad" entries are present.
        if (list == null || list.size() == 0) {
            return 4;
        }
        // A page numbered below the current pageIndex is dropped and the current state is kept, so
        // pages can't be appended twice or out of order.
        if (list.getCurPage() < pageIndex) {
            return getState();
        }
        if (adapter == null) {
            return getState();
        }
        PagedList<CommonBean> navs = null;
        PagedList<CommonBean> ads = null;
        if (res.has("nav")) {
            navs = getListParser().parseList(res, "nav", CommonBeanParser.getInstance(), null, null);
        }
        if (res.has("ad")) {
            ads = getListParser().parseList(res, "ad", CommonBeanParser.getInstance(), null, null);
        }
        return applyPageData(ads, navs, list);
    }

    //首次加载时填充广告、导航和列表，否则追加列表
    protected int applyPageData(PagedList<CommonBean> ads, PagedList<CommonBean> navs,
                                PagedList<CommonBean> objects) {
        // The hook runs before any checks, so subclasses see every page, including ones this
        // method then rejects or appends.
        onDataLoaded(ads, navs, objects);
        if (adapter.isEmpty()) {
            if (objects == null || objects.isEmpty()) {
                // On the first page an empty list returns 4 and stores nothing, so navList,
                // dataList and adList keep their old values.
                return 4;
            }
            // The ad header and nav grid are filled only on the first page; later pages never
            // change them.
            if (ads != null && !ads.isEmpty()) {
                headerView.setData(contentBean, ads);
            }
            if(navs != null && !navs.isEmpty()){
                // A null contentBean gives the grid an empty name instead of failing.
                gridAdapter.setData(navs, contentBean == null ? "" : contentBean.name);
                setPaddedVisibility(gridHeader, true);
            }
            adapter.setList(objects);
            listView.setHasMore(objects.HasMore());
            navList = navs;
            dataList = objects;
            adList = ads;
        } else {
            // Later pages are appended both to dataList, so a rebuild in loadRemote includes them,
            // and to the adapter. hasMore comes from the combined list.
            dataList.appendList(objects);
            adapter.appendList(objects);
            listView.setHasMore(dataList.HasMore());
        }
        return 2;
    }

    /**
     * Both headers start hidden with zero padding and appear only when applyPageData or
     * onHeaderLoaded has data for them.
     */
    protected void addHeaders() {
        headerView = new HeaderView(getHostActivity());
        headerView.setListener(headerListener);
        listView.addHeaderView(headerView.getView());
        headerContent = headerView.getContentView();
        setPaddedVisibility(headerContent, false);
        // Passing null gives the grid no entries yet; its real data comes from applyPageData.
        gridHeader = createGridHeader(null);
        listView.addHeaderView(gridHeader);
        setPaddedVisibility(gridHeader, false);
    }

    //顶部的gird数据
    protected View createGridHeader(PagedList<CommonBean> navs) {
        final GridView gridView = createGridView();
        gridAdapter = getGridAdapter();
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(gridAdapter);
        if (contentBean != null) {
            gridAdapter.setData(navs, contentBean.name);
        }
        return gridView;
    }

    protected GridItemAdapter getGridAdapter() {
        if (gridAdapter == null) {
            // Built once and reused. It gets two rows' worth of columns, 10 with the default 5.
            gridAdapter = new GridItemAdapter(getHostActivity(), gridColumns * 2, contentBean);
        }
        return gridAdapter;
    }

    //创建gird的view
    @SuppressLint("InflateParams")
    protected UnScrollGridView createGridView() {
        UnScrollGridView gridView = (UnScrollGridView) getHostActivity().getLayoutInflater().inflate(
                 R.layout.cat_header_grid_view, null);
        gridView.setNumColumns(gridColumns);
        // A transparent selector removes the default highlight drawn on touched grid cells.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        onGridCreated(gridView);
        return gridView;
    }
    //gird被创建
    protected void onGridCreated(UnScrollGridView gridView) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The play listener is registered only for cmd values 1, 9, 10 and 11; onDestroy removes
        // it in every case.
        if (shouldShowGrid()){
            MediaEventController.getInstance(getHostActivity()).addPlayListener(playStateListener);
        }
        // 注册事件
        EventBus.getDefault().register(this);
        //设置listView的padding
        paddingTop = DensityUtils.dip2px(getHostActivity(), 1);
        paddingBottom = DensityUtils.dip2px(getHostActivity(), 20);
        paddingRight = paddingLeft = DensityUtils.dip2px(getHostActivity(), 7);
    }

    private boolean shouldShowGrid() {
        if (contentBean != null) {
            final int cmd = contentBean.cmd;
            return cmd == 1 || cmd == 10 || cmd == 9 || cmd == 11;
        }
        return false;
    }

    //view请求以及创建了数据
    protected void onDataLoaded(PagedList<CommonBean> ad,PagedList<CommonBean> nav, PagedList<CommonBean> data){

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        MediaEventController.getInstance(getHostActivity()).removePlayListener(playStateListener);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    //msg事件
    public void onMsg_GradeChanged(EventMessages.GradeChangedEvent event) {
        // Clearing dataList is what makes the later loadRemote call go to the network instead of
        // rebuilding from the old grade's data.
        if (dataList != null)
            dataList.clear();
        if (navList != null)
            navList.clear();
        if (adapter != null)
            adapter.clear();
        if(gridAdapter != null){
            gridAdapter.setData(null, null);
        }
        if(gridHeader != null){
            setPaddedVisibility(gridHeader, false);
        }
        if(headerContent != null){
            setPaddedVisibility(headerContent, false);
        }
        shouldReload = false;
        // Resets paging so the next request asks for page 0.
        pageIndex = 0;
        refreshList();
    }

    @Override
    protected String getTitleText() {
        // The content name is the title only when showTitle is set; otherwise the title is empty.
        if (showTitle && contentBean != null)
            return contentBean.name;
        return "";
    }
}
