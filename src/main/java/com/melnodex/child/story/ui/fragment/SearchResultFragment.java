/*
 * Shows a grid of hot search words until a search runs, then swaps in a result list whose header
 * holds a user grid and a story list above a paged audio and video list. startSearch resets the
 * paging state and calls requestSearch. requestSearch sends one page request, and onSearchResponse
 * parses the "nav", "story" and "list" arrays into the three adapters. Header sections are bound
 * only while the video adapter is empty, so later pages just append to the list. Load-more bumps
 * pageIndex and repeats the same keyword, and back presses return to the hot words.
 * createContentView must run first, because it builds every adapter and view the other methods
 * touch.
 */
package com.melnodex.child.story.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import callback.ResultCallback;

import app.support.AppGate;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.CollectionUtil;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.HeaderArrayPagedParser;
import com.melnodex.child.story.data.parser.PagedParser;
import com.melnodex.child.story.media.NullPlaybackCallbacks;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.StoryPlayback;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.adapter.AudioListAdapter;
import com.melnodex.child.story.ui.adapter.SearchVideoGridAdapter;
import com.melnodex.child.story.ui.adapter.TextListAdapter;
import com.melnodex.child.story.ui.adapter.user.AlbumAdapter;
import com.melnodex.child.story.ui.controller.GradeSelectController;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.controller.PlayStateListener;
import com.melnodex.child.story.ui.frg.user.UserAlbumSongsFragment;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.PageRouter;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.utils.ViewFinder;
import com.melnodex.ui.utils.ViewUtils;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.UnScrollGridView;
import com.melnodex.ui.widget.UnScrollListView;

import app.codec.DateTextUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 搜索结果
 */
public class SearchResultFragment extends BaseFragment2 implements View.OnClickListener {
    /**
     * Tag passed to Logger when rebinding a row fails.
     */
    private static final String LOG_TAG = "SearchResult";
    /**
     * Has a header view, so list positions are adapter indices plus getHeaderViewsCount().
     */
    protected PullAndLoadListView resultListView;
    private ViewFinder viewFinder;
    private View videoLayout;
    private TextView addMoreView;
    private AudioListAdapter videoAdapter;
    private View audioTipsView;
    private SearchVideoGridAdapter userAdapter;
    private UnScrollGridView userGridView;

    private View storyTipsView;

    private AlbumAdapter storyAdapter;
    private UnScrollListView storyListView;

    // 热门搜索
    private View hotLayout;
    private GridView hotGridView;
    private TextListAdapter hotAdapter;
    /**
     * One listener per section. A download started from a section gets that section's listener as
     * its mediaSource, so its row refreshes in the right view.
     */
    private PlayStateListener videoController, userController, storyController;
    /**
     * Registered with GradeSelectController in createContentView; returning true consumes the back
     * press.
     */
    private GradeSelectController.BackInterceptor backPressListener = new GradeSelectController.BackInterceptor() {

        @Override
        public boolean interceptBack() {
            return handleBackPressed();
        }
    };
    /**
     * Reused for parsing the hot-word list; onSearchResponse builds its own parser.
     */
    private PagedParser<CommonBean> resultParser = new HeaderArrayPagedParser<CommonBean>();
    private PullAndLoadListView.OnLoadMoreListener loadMoreListener = new PullAndLoadListView.OnLoadMoreListener() {

        @Override
        public void onLoadMore() {
            // The page index is advanced before the request and the keyword is kept, so this
            // fetches the next page of the same query.
            pageIndex++;
            requestSearch(keyword);
        }
    };
    private View.OnClickListener userClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Item views carry their adapter index as a tag string; untagged views are ignored.
            if (v.getTag() == null)
                return;
            int index = Integer.parseInt(v.getTag().toString());
            // The index taken from the tag is treated as an index into the user grid's adapter.
            CommonBean item = (CommonBean) userAdapter.getItem(index);
            handleItemAction(v.getId(), index, item);
        }
    };
    private View.OnClickListener storyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Unlike the other listeners, story rows carry the bean itself as the tag.
            CommonBean bean = (CommonBean) v.getTag();
            if (bean != null) {
                if (id == R.id.layout_user_panel) {
                    PageRouter.openUserHome(getHostActivity(), 7, bean.createTime, bean.name);
                } else if (id == R.id.tv_act_album) {
                    // Replaces the content with the album's song list, passing a keyword bean
                    // built from the current search as the source.
                    FragmentNavigator.replaceFragment(getHostActivity(), R.id.app_child_layout,
                            UserAlbumSongsFragment.newInstance(bean.createTime, bean.sortId,
                                    bean.album, makeKeywordBean(keyword)));
                } else if (id == R.id.tv_act_download) {
                    // Stops here when the gate check on the bean fails, so no toast or download is
                    // recorded.
                    if (!AppGate.isBeanNotNull(bean, getHostActivity(), "user_audio_download"))
                        return;

                    ToastUtils2.show(AppEnvironment.getStringRes(R.string.toast_begin_download_song)
                            + bean.title);
                    // storyController lets progress for this download refresh the matching story
                    // row.
                    bean.mediaSource = storyController;
                    // SearchResultFragment.this.bean is needed because the local bean parameter
                    // shadows the fragment's own field.
                    StoryLocalManager.getInstance().recordPlay(getHostActivity(), bean, SearchResultFragment.this.bean);
                    AnalysisLogger.sendListDownloadLog(0, bean.tableId, 0);
                }
            }
        }
    };
    private AdapterView.OnItemClickListener videoItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommonBean ep = videoAdapter.getItem(position);
            if (ep == null)
                return;

            // Items with method 1 open a detail page; every other item is queued into a playlist
            // instead.
            if (ep.method == 1) {
                ep.frmPath = keywordSource(searchType);
                ep.rootId = 7;
                Fragment fragment = AudioDetailFragment.newInstance(true, ep);
                fragment.setArguments(ep.toBundle());
                FragmentNavigator.replaceMainContent(R.id.app_child_layout, fragment);
            } else {
                // Builds a playlist of only the non-method-1 items and finds the tapped item's
                // index in that filtered list. Example: [A(method 1), B, C tapped] gives curList
                // [B, C] and startIndex 1. If two items share a tableId, the later one wins.
                PagedList<CommonBean> curList = new PagedList<CommonBean>();
                int startIndex = 0;
                List<CommonBean> origList = videoAdapter.getOrCreateList();
                for (CommonBean bean : origList) {
                    if (bean.method != 1) {
                        if (bean.tableId == ep.tableId)
                            startIndex = curList.size();

                        curList.add(bean);
                    }
                }

                PagedList<CommonBean> playList = new PagedList<CommonBean>();
                // Carries over the last page's hasMore flag into the playlist handed to the
                // player.
                playList.appendList(curList, hasMore);

                if (!AppGate.isBeanNotNull(ep, getHostActivity(), "search_a"))
                    return;

                PlayLauncher.getInstanceFor(getHostActivity()).playChapter(playList, makeKeywordBean(keyword), startIndex);

            }
        }
    };

    private AdapterView.OnItemClickListener storyItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Story taps build a fixed source bean rather than makeKeywordBean. They play the
            // whole story list from the tapped position.
            CommonBean keyword = new CommonBean(0, 101, "搜索", "");
            keyword.frmPath = keywordSource(searchType);
            keyword.rootId = 7;

            PlayLauncher.getInstanceFor(getHostActivity()).playChapter(storyAdapter.getOrCreateList(), keyword, position);
        }
    };

    private AdapterView.OnItemClickListener userItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommonBean ep = (CommonBean) userAdapter.getItem(position);
            if (ep == null)
                return;

            PagedList<CommonBean> curList = new PagedList<CommonBean>();
            // Method 15 items open a separate fragment. suppressBack is set so the next back press
            // is not taken by handleBackPressed while that fragment is on top.
            if (ep.method == 15) {
                ep.frmPath = keywordSource(searchType);
                ep.rootId = 7;
                Fragment fragment = FavouriteDownloadFragment.newInstance(ep);
                fragment.setArguments(ep.toBundle());
                suppressBack = true;
                FragmentNavigator.showMainFragment(fragment, fragment.getClass().getName());
                return;
            }

            if (ep != null && ep.method == 19) {
                if (AppGate.isBeanNotNull(ep, getHostActivity(), "search_v"))
                    return;
            } else {
                // Same filtering as the video list, but skipping methods 19 and 15. The playlist
                // is marked as having no further pages.
                int startIndex = 0;
                List<CommonBean> origList = userAdapter.getOrCreateList();
                for (CommonBean bean : origList) {
                    if (bean.method != 19 && bean.method != 15) {
                        if (bean.tableId == ep.tableId)
                            startIndex = curList.size();
                        curList.add(bean);
                    }
                }

                PagedList<CommonBean> searchList = new PagedList<CommonBean>();
                searchList.appendList(curList, false);
                MediaManager.getController().playWithList(getHostActivity(), makeKeywordBean(keyword),
                        searchList, startIndex);
            }
        }
    };
    private AdapterView.OnItemClickListener hotItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 关闭软键盘
            DateTextUtils.hideKeyboard(y0(), view);
            // A tapped hot word is first reported to the listener, then searched with type 29,
            // which keywordSource maps to "search_hotkey".
            CommonBean kb = (CommonBean) hotAdapter.getItem(position);
            if (kb != null) {
                if (null != searchWordListener) {
                    searchWordListener.onWordSelected(kb.title);
                }
                startSearch(kb.title, 29);
            }
        }
    };
    /**
     * Marks only the item whose tableId matches the newly current media and clears the flag on the
     * rest. The XOR redraws just the rows whose flag flipped. Example: if the current item moves
     * from index 2 to 5, exactly rows 2 and 5 are refreshed.
     */
    private StoryPlayback.PlaybackCallbacks playStateListener = new NullPlaybackCallbacks() {
        @Override
        public void onCurrentChanged(boolean play, CommonBean ep) {
            if (null != videoAdapter && videoAdapter.getOrCreateList() != null) {
                for (int i = 0; i < videoAdapter.getCount(); ++i) {
                    CommonBean b = videoAdapter.getItem(i);
                    if (b != null) {
                        boolean favState = b.isFavorite;
                        b.isFavorite = (b.tableId == ep.tableId);
                        if (favState ^ b.isFavorite) {
                            resultListView.refreshItem(i);
                        }
                    }
                }
            }
        }
    };
    private OnSearchWordListener searchWordListener;
    /**
     * One-shot flag, cleared by the next handleBackPressed, which then lets that back press
     * through.
     */
    private boolean suppressBack = false; // start fragment suppress back pressed
    /**
     * Zero-based page sent with each search request; reset by startSearch and incremented by
     * load-more.
     */
    public int pageIndex = 0;
    public int pageSize = 30;
    private String keyword = null;
    /**
     * The default 33 is not a case in keywordSource, so it falls through to "search".
     */
    private int searchType = 33;
    /**
     * loading blocks overlapping hot-word requests. hotShown records which of the two layouts is
     * visible.
     */
    private boolean loading = false, requesting = false, hotShown = true, userVisible = false;
    /**
     * Mirrors the hasMore flag of the most recent page; reset to false when a page is null.
     */
    private boolean hasMore = false;

    public SearchResultFragment() {
    }

    public void setSearchWordListener(OnSearchWordListener listener) {
        this.searchWordListener = listener;
    }

    public static SearchResultFragment newInstance() {
        SearchResultFragment fragment = new SearchResultFragment();
        // Marks the new instance with showStatus false before it is attached.
        fragment.showStatus = false;
        return fragment;
    }

    /**
     * The tips view reflects only the incoming page. When the adapter already holds rows, a new
     * list is built from the old rows plus the page. Example: 30 shown plus 30 received gives
     * setItems 60 rows. On the first page the parsed list is used directly.
     */
    private void updateVideoResults(PagedList<CommonBean> map) {
        audioTipsView.setVisibility(CollectionUtil.isEmpty(map) ? View.GONE : View.VISIBLE);
        PagedList<CommonBean> items = map;
        if (map != null && !videoAdapter.isEmpty()) {
            items = new PagedList<CommonBean>();
            for (CommonBean b : videoAdapter.getOrCreateList()) {
                items.add(b);
            }
            items.appendList(map, map.HasMore());
        }
        videoAdapter.setItems(items);
        hasMore = false;
        if (map != null) {
            hasMore = map.HasMore();
            resultListView.setHasMore(map.HasMore());
        }
    }

    /**
     * Every switch also calls showState(2). Returning to the hot words scrolls the result list
     * back to the top.
     */
    private void showHotLayout(boolean show) {
        showState(2);
        hotLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        resultListView.setVisibility(show ? View.GONE : View.VISIBLE);
        hotShown = show;
        if (show) {
            resultListView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void O1() {
        // Removes the playback listener that createContentView added, after the superclass call.
        super.O1();
        MainPlayController playController = MainPlayController.getInstanceForContext(getHostActivity());
        playController.removeListener(playStateListener);
    }

    /**
     * Returns true only when the press was consumed by switching from results back to hot words.
     */
    public boolean handleBackPressed() {
        if (suppressBack) {
            suppressBack = false;
            return false;
        }

        boolean interrupt = false;
        if (B1() && !hotShown) {
            showHotLayout(true);
            interrupt = true;
        }
        return interrupt;
    }

    private void onHotWordsLoaded(JSONObject jsonObj) {
        // A null response shows state 3 and leaves the current hot words unchanged.
        if (jsonObj == null) {
            showState(3);
            return;
        }
        PagedList<CommonBean> kbList = resultParser.parseList(jsonObj, "list",
                CommonBeanParser.getInstance(), null, null);

        hotAdapter.setItems(kbList);
        showState(2);
    }

    /**
     * Clears the video rows and the user grid's visible count so onSearchResponse treats the reply
     * as a first page and rebinds the header. The story adapter is replaced there rather than
     * here.
     */
    public void startSearch(String searchKey, int type) {
        videoAdapter.clearItems();
        userAdapter.resetVisibleCount();
        pageIndex = 0;
        searchType = type;
        requestSearch(searchKey);
    }

    public static abstract interface OnSearchWordListener {
        public void onWordSelected(String word);
    }

    // 刷新可见的列表项
    protected void refreshItemView(AbsListView listView, BaseAdapter adapter, int headerCount, int index) {
        // Converts list positions to adapter indices by subtracting the header count; lastVisible
        // is widened by one. Example: headerCount 1, first visible 3, last visible 8 gives indices
        // 2 to 8, and index 5 maps to child 3. Passing the existing child as convertView lets the
        // adapter rebind that row in place.
        final int firstVisible = listView.getFirstVisiblePosition() - headerCount;
        final int lastVisible = listView.getLastVisiblePosition() - headerCount + 1;
        if (index >= firstVisible && index <= lastVisible) {
            try {
                View view = listView.getChildAt(index - firstVisible);
                if (view != null)
                    adapter.getView(index, view, listView);
            } catch (Exception e) {
                // Rebind errors are logged and swallowed so a progress update cannot break the
                // list.
                Logger.error(LOG_TAG, "更新进度失败");
            }
        }
    }

    @Override
    protected void loadData() {

        // Both empty adapters and no keyword mean a fresh screen, so the hot words are loaded.
        if (videoAdapter.isEmpty() && userAdapter.isEmpty()
                && StringUtils.isEmpty(keyword)) {
            loadHotWords();
        }

        // With a stored keyword but no rows, for example after a failed request, the search is
        // rerun with the stored type.
        if (videoAdapter.isEmpty() && userAdapter.isEmpty()
                && !StringUtils.isEmpty(keyword)) {
            startSearch(keyword, searchType);
        }
    }


    @Override
    protected boolean hasCachedData() {
        return false;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        // Adapters are created before any view wiring, because the listeners and later methods
        // read these fields.
        userAdapter = new SearchVideoGridAdapter(getHostActivity());
        storyAdapter = new AlbumAdapter(getHostActivity());
        videoAdapter = new AudioListAdapter(getHostActivity());
        hotAdapter = new TextListAdapter(getHostActivity());

        final View contentView = getInflater().inflate(R.layout.frg_search_result, container, false);
        viewFinder = new ViewFinder(contentView);
        hotLayout = contentView.findViewById(R.id.search_hot_layout);

        hotGridView = (GridView) viewFinder.find(R.id.search_hot_gv);
        hotGridView.setAdapter(hotAdapter);
        hotGridView.setOnItemClickListener(hotItemClickListener);

        resultListView = (PullAndLoadListView) viewFinder.find(R.id.search_result_lv);
        View headerLayout = getInflater().inflate(R.layout.search_result_video_layout, resultListView, false);
        // The header is added before setAdapter, which ListView requires on older platform
        // versions.
        resultListView.addHeaderView(headerLayout);
        resultListView.setAdapter(videoAdapter);
        resultListView.setOnItemClickListener(videoItemClickListener);
        videoAdapter.setOnItemClickListener2(this);

        // Header count is read at each call, so refreshes stay aligned with the header offset.
        videoController = new PlayStateListener(new PlayStateListener.ListHost() {
            @Override
            public void notifyChanged(int index) {
                refreshItemView(resultListView, videoAdapter,
                        resultListView.getHeaderViewsCount(), index);
            }

            @Override
            public CommonBean getItem(int index) {
                return videoAdapter.getItem(index);
            }
        });

        resultListView.setRefreshable(false);
        resultListView.setOnLoadMoreListener(loadMoreListener);
        // Safe this early because showHotLayout touches only hotLayout and resultListView, which
        // are already assigned.
        showHotLayout(true);

        videoLayout = headerLayout.findViewById(R.id.search_result_video_layout);
        addMoreView = ViewUtils.bindTextView(headerLayout, R.id.add_more, "更多视频和绘本", this);
        // setOnClickListener replaces any listener bound by the call above. Each tap reveals more
        // of the user grid and hides the button once nothing more is left.
        addMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (null != userAdapter && !userAdapter.isEmpty()) {
                    userAdapter.loadMore();
                    addMoreView.setVisibility(userAdapter.hasMore() ? View.VISIBLE : View.GONE);
                } else {
                    addMoreView.setVisibility(View.GONE);
                }
            }
        });

        audioTipsView = headerLayout.findViewById(R.id.search_audio_tips);

        storyTipsView = headerLayout.findViewById(R.id.search_story_tips);

        userGridView = headerLayout.findViewById(R.id.search_result_user_gv);
        userGridView.setAdapter(userAdapter);
        userAdapter.setOnItemClickListener2(userClickListener);
        userGridView.setOnItemClickListener(userItemClickListener);
        userController = new PlayStateListener(new PlayStateListener.ListHost() {
            @Override
            public void notifyChanged(int index) {
                refreshItemView(userGridView, userAdapter, 0, index);
            }

            @Override
            public CommonBean getItem(int index) {
                return (CommonBean) userAdapter.getItem(index);
            }
        });

        // Built before storyListView is assigned. notifyChanged reads the field when called, so it
        // sees the assigned view.
        storyController = new PlayStateListener(new PlayStateListener.ListHost() {
            @Override
            public void notifyChanged(int index) {
                refreshItemView(storyListView, storyAdapter, 0, index);
            }

            @Override
            public CommonBean getItem(int index) {
                return (CommonBean) storyAdapter.getItem(index);
            }
        });

        storyListView = headerLayout.findViewById(R.id.search_story_listview);
        storyListView.setAdapter(storyAdapter);
        storyAdapter.setOnItemClickListener2(storyClickListener);
        storyListView.setOnItemClickListener(storyItemClickListener);
        // Shows the results layout only if the adapters already hold rows.
        showHotLayout(videoAdapter.isEmpty() && userAdapter.isEmpty());

        // Syncs header visibility and the list's hasMore with whatever the adapters currently
        // hold.
        updateEmptyState(userAdapter.getOrCreateList(), videoAdapter.getOrCreateList());

        final GradeSelectController gsCtrl = GradeSelectController.getInstance(getHostActivity());
        gsCtrl.setCallback(backPressListener);

        MainPlayController playController = MainPlayController.getInstanceForContext(getHostActivity());
        playController.addListener(playStateListener);

        return contentView;
    }

    private void onSearchResponse(JSONObject jsonObj) {
        // Runs on each parsed bean to fill in its local favorite and download state before
        // display.
        final ResultCallback<CommonBean> allAlbumCallback = new ResultCallback<CommonBean>() {
            @Override
            public CommonBean apply(CommonBean bean, Object arg) {
                StoryLocalManager.getInstance().isFavorite(bean);
                StoryLocalManager.getInstance().checkDownloaded(bean);
                return bean;
            }
        };

        HeaderArrayPagedParser<CommonBean> parser = new HeaderArrayPagedParser<CommonBean>();
        PagedList<CommonBean> userList = parser.parseList(jsonObj, "nav", CommonBeanParser.getInstance(), null,
                allAlbumCallback);
        PagedList<CommonBean> storyList = parser.parseList(jsonObj, "story", CommonBeanParser.getInstance(), null,
                allAlbumCallback);
        PagedList<CommonBean> videoList = parser.parseList(jsonObj, "list", CommonBeanParser.getInstance(), null,
                allAlbumCallback);

        // State 4 is shown only when all three arrays are empty and no earlier page is on screen.
        // An empty later page still goes through updateVideoResults.
        if (CollectionUtil.isEmpty(userList) && CollectionUtil.isEmpty(videoList)
                && CollectionUtil.isEmpty(storyList) && videoAdapter.isEmpty()) {
            showState(4);
        } else {
            // Header sections are rebound only while the video list is empty; later pages only
            // append to the list.
            if (videoAdapter.isEmpty()) { // 第一页数据
                // The header block is visible when either user or story results exist.
                videoLayout.setVisibility(CollectionUtil.isEmpty(userList)
                        && CollectionUtil.isEmpty(storyList) ? View.GONE : View.VISIBLE);
                bindUserResults(userList, videoList);
                bindStoryResults(storyList);
            }

            updateVideoResults(videoList);
            showState(2);
        }
    }

    private void bindStoryResults(PagedList<CommonBean> storyMap) {
        storyTipsView.setVisibility(CollectionUtil.isEmpty(storyMap) ? View.GONE :
                View.VISIBLE);
        storyListView.setVisibility(CollectionUtil.isEmpty(storyMap) ? View.GONE : View.VISIBLE);
        storyAdapter.setItems(storyMap);
    }

    private void bindUserResults(PagedList<CommonBean> userList,
                                 PagedList<CommonBean> videoList) {
        userAdapter.setItems(userList);
        // Gives the grid the size of the video page, or 0 when that list is null.
        userAdapter.setShowAll(videoList == null ? 0 : videoList.size());
        // True when the grid still has items hidden behind the more button.
        userVisible = userAdapter.hasMore();
        addMoreView.setVisibility(userVisible ? View.VISIBLE : View.GONE);
    }

    private CommonBean makeKeywordBean(String keyword) {
        // keyword must be non-null. The trimmed text becomes both title and searchKey, and tableId
        // -1 with the current searchType marks the bean as a search source.
        String searchKey = keyword.trim();
        final CommonBean bean = new CommonBean();
        bean.tableId = -1;
        bean.method = searchType;
        bean.title = searchKey;
        bean.searchKey = searchKey;
        bean.frmPath = keywordSource(searchType);
        bean.rootId = 7;
        return bean;
    }

    private void loadHotWords() {
        // Only one hot-word request runs at a time. A null request returns before the flag is set,
        // so no reset is needed.
        if (loading)
            return;

        showHotLayout(true);
        final RequestParams request = ServerApi.getHotKey();
        if (request == null)
            return;

        loading = true;
        showState(1);
        JsonRequestFactory.createJsonObjectRequest()
                .execute(request, new NetworkCallbacks.EmptyResultListener<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject jsonObj) {
                        // onSuccess parses but leaves loading set; only the remote and error
                        // callbacks clear it.
                        onHotWordsLoaded(jsonObj);
                    }

                }, true, new NetworkCallbacks.EmptyRemoteListener<JSONObject>() {

                    @Override
                    public void onRemote(JSONObject jsonObj) {
                        onHotWordsLoaded(jsonObj);
                        loading = false;
                    }

                }, new NetworkCallbacks.ErrorListener() {

                    @Override
                    public void onError(HttpResult result) {
                        loading = false;
                    }
                });
    }

    private void updateEmptyState(List<CommonBean> userList,
                                  List<CommonBean> videoMap) {
        // Here the header block depends only on user results, unlike onSearchResponse, which also
        // counts stories.
        videoLayout.setVisibility(CollectionUtil.isEmpty(userList) ? View.GONE : View.VISIBLE);
        addMoreView.setVisibility(userAdapter.hasMore() ? View.VISIBLE : View.GONE);
        audioTipsView.setVisibility(CollectionUtil.isEmpty(videoMap) ? View.GONE : View.VISIBLE);
        resultListView.setHasMore(hasMore);
    }

    private void requestSearch(String keyword) {
        // Stores the keyword so load-more, loadData and makeKeywordBean reuse it.
        this.keyword = keyword;
        showHotLayout(false);
        final RequestParams request = ServerApi.searchV2(this.keyword, pageIndex, pageSize);
        if (request == null)
            return;

        requesting = true;
        // The loading state is shown only for a first page, so paging keeps the current rows
        // visible.
        if (videoAdapter.isEmpty())
            showState(1);

        JsonRequestFactory.createJsonObjectRequest().execute(request,
                new NetworkCallbacks.EmptyResultListener<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject jsonObj) {
                        onSearchResponse(jsonObj);
                    }

                }, true, new NetworkCallbacks.EmptyRemoteListener<JSONObject>() {

                    @Override
                    public void onRemote(JSONObject jsonObj) {
                        onSearchResponse(jsonObj);
                    }

                }, new NetworkCallbacks.ErrorListener() {

                    @Override
                    public void onError(HttpResult result) {
                        // Shows the error state and clears dataLoaded.
                        showState(3);
                        dataLoaded = false;
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Receives taps from video row buttons, whose tags hold the row index as a string.
        if (view.getTag() == null)
            return;

        int index = Integer.parseInt(view.getTag().toString());
        CommonBean sb = videoAdapter.getItem(index);
        handleItemAction(view.getId(), index, sb);
    }

    private void handleItemAction(int viewId, int position, CommonBean bean) {
        if (viewId == R.id.download_btn) {
            if (null == bean)
                return;
            // Method 1 items toggle a favorite with a matching toast, using isChecked as the
            // current state before flipping it.
            if (bean.method == 1) {
                if (bean.isChecked) {
                    StoryLocalManager.getInstance().removeFavorite(bean);
                    ToastUtils2.show(AppEnvironment.getStringRes(R.string.toast_downlaod_delete_picture) + bean.title);
                } else {
                    StoryLocalManager.getInstance().addFavoriteDefault(getHostActivity(), bean);
                    ToastUtils2.show(AppEnvironment.getStringRes(R.string.toast_begin_download_picture) + bean.title);
                }
                bean.isChecked = !bean.isChecked;
                if (bean.method == 1) {
                    refreshItemView(resultListView, videoAdapter, resultListView.getHeaderViewsCount(), position);
                } else {
                    refreshItemView(userGridView, userAdapter, 0, position);
                }

            } else {
                // Other items go through the gate check before a download is recorded.
                if (!AppGate.isBeanNotNull(bean, getHostActivity(), "search"))
                    return;

                ToastUtils2.show(AppEnvironment.getStringRes(R.string.toast_begin_download_song) + bean.title);
                // Method 16 items take the user grid's listener; everything else refreshes through
                // the video list's listener.
                if (bean.method == 16) {
                    bean.mediaSource = userController;
                } else {
                    bean.mediaSource = videoController;
                }

                StoryLocalManager.getInstance().recordPlay(getHostActivity(), bean, this.bean);
                AnalysisLogger.sendFavoriteLog(bean.tableId, -1, true, "search_d");
            }
        } else if (viewId == R.id.iv_share || viewId == R.id.tv_share) {
            // Share taps pass the bean through even when it is null.
            UmengShareHelper.shareContent(getHostActivity(), bean, this.bean, 3);
        }
    }

    private String keywordSource(int type) {
        // Maps the search type to the source label stored in frmPath; unknown types get "search".
        switch (type) {
            case 29:
                return "search_hotkey";
            case 30:
                return "search_push";
            case 31:
                return "search_history";
            case 32:
                return "search_input";
            default:
                return "search";
        }
    }

    @Override
    protected String getTitle() {
        // Returns no title.
        return null;
    }


}
