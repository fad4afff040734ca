/*
 * Shows a grid of hot search words until a keyword is searched, then a paged result list whose
 * header also holds a nav grid that can expand and a story list. Hot words load through
 * requestHotWords and showSearchResult. A search runs searchByKeyword, then requestSearch, then
 * HttpClient's cache and remote callbacks, then handleResultJson. That last step parses the "nav",
 * "story" and "list" sections, passes each bean to DownloadManager, and fills the adapters.
 * Loading more increments page and appends to videoAdapter. Clicks lead to audio or video
 * playback, album pages, downloads tracked by one DownloadController per list, and sharing. The
 * adapters are created in createContentView3, so any search must come after it.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import checker.DownloadChecker;
import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.CollectionUtils;
import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppStrings;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.base.http.HttpError;
import com.melnodex.child.story.base.network.ApiRequests;
import com.melnodex.child.story.base.network.HttpClient;
import com.melnodex.child.story.base.network.NetCallbacks;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DownloadManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.DataParser;
import com.melnodex.child.story.data.parser.JsonListParser;
import com.melnodex.child.story.media.MediaPlayer2;
import com.melnodex.child.story.media.PlayCallbackAdapter;
import com.melnodex.child.story.media.PlayerManager;
import com.melnodex.child.story.media.mgr.VideoPlayController;
import com.melnodex.child.story.media.mgr.VideoPlayManager;
import com.melnodex.child.story.thirdparty.umeng.ShareUtils;
import com.melnodex.child.story.ui.adapter.AudioListAdapter;
import com.melnodex.child.story.ui.adapter.HotAdapter;
import com.melnodex.child.story.ui.adapter.UserAdapter;
import com.melnodex.child.story.ui.adapter.user.UserSongAdapter;
import com.melnodex.child.story.ui.controller.BackPressManager;
import com.melnodex.child.story.ui.controller.DownloadController;
import com.melnodex.child.story.ui.controller.MediaEventController;
import com.melnodex.child.story.ui.frg.user.UserAlbumSongFrg;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.LoginNav;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.utils.ViewFinder;
import com.melnodex.ui.utils.ViewUtils;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.UnScrollGridView;
import com.melnodex.ui.widget.UnScrollListView;

import java.util.List;

import org.json.JSONObject;

import util.NumberFormatter;
import worker.BeanWorker;

/**
 * 搜索结果展示
 *
 */
public class SearchResultFrg extends DuoLoadableFrg implements
        View.OnClickListener {
    private static final String LOG_TAG = "SearchResult";
    protected PullAndLoadListView resultListView;
    private GridView hotGridView;
    private AudioListAdapter videoAdapter;
    private UserAdapter userAdapter;
    private UserSongAdapter storyAdapter;
    private HotAdapter hotAdapter;
    private View hotLayout;
    private View videoLayout;
    private UnScrollGridView userGridView;
    private UnScrollListView storyListView;
    private View audioTips;
    private View storyTips;
    private TextView addMoreButton;
    private DownloadController videoController;
    private DownloadController userController;
    private DownloadController storyController;
    private ViewFinder viewFinder;
    /**
     * Registered with BackPressManager in createContentView3. It hands the decision to
     * handleBackPress, which returns true only when it switches from results back to the hot
     * words.
     */
    private BackPressManager.BackPressListener backListener = new BackPressManager.BackPressListener() {
        @Override
        public boolean onBackPress() {
            return handleBackPress();
        }
    };
    /**
     * Used only to parse hot words; handleResultJson builds its own local JsonListParser for
     * search results.
     */
    private DataParser<CommonBean> jsonParser = new JsonListParser<>();
    /**
     * Increments page before requesting, because requestSearch reads the page field. After the
     * first page (0), the next call asks for page 1 with the current keyword. handleResultJson
     * refreshes the header sections only while videoAdapter is empty, so later pages append rather
     * than replace.
     */
    private PullAndLoadListView.OnLoadMoreListener loadMoreListener = new PullAndLoadListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            page++;
            requestSearch(keyword);
        }
    };
    /**
     * Expects the tapped view's tag to be the item's position in userAdapter as a decimal string.
     * A non-numeric tag makes Integer.parseInt throw NumberFormatException.
     */
    private View.OnClickListener userItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            Object tag = view.getTag();
            if (tag == null) {
                return;
            }
            int i = Integer.parseInt(tag.toString());
            CommonBean item = (CommonBean) userAdapter.getItem(i);
            onItemAction(view.getId(), i, item);
        }
    };
    /**
     * Unlike the position-tagged listeners, this one expects the tag to be the CommonBean itself
     * and ignores taps on views without one.
     */
    private View.OnClickListener storyActionListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            int id = view.getId();
            final CommonBean bean = (CommonBean) view.getTag();
            if (bean == null) {
                return;
            }
            switch (id) {
                case R.id.layout_user_panel: {
                    // 点击进入
                    LoginNav.open(getHostActivity(), 7, bean.userId, bean.userName);
                    break;
                }
                case R.id.tv_act_album: {
                    FragmentActivity host = getHostActivity();
                    long userId = bean.userId;
                    long albumId = bean.albumId;
                    String albumName = bean.albumName;
                    FragmentNavigator.replace(host, R.id.app_child_layout,
                            UserAlbumSongFrg.newInstance(userId, albumId, albumName, buildKeywordBean(keyword)));
                    break;
                }
                case R.id.tv_act_download: {
                    boolean allow = DownloadChecker.check(bean, getHostActivity(),
                            "user_audio_download");
                    if (!allow) {
                        return;
                    }
                    ToastUtil.show(AppStrings.get(R.string.toast_begin_download_song)
                            + bean.title);
                    // Attaching storyController makes the download's progress callbacks redraw the
                    // matching row in storyListView through refreshItemView.
                    bean.controller = storyController;
                    DownloadManager.getInstance().download(getHostActivity(), bean, contentBean);
                    AnalysisLogger.logClick(0, bean.id, 0);
                    break;
                }
            }
        }
    };
    /**
     * Items of type 1 open AudioBookListFrg. Any other item starts playback of a playlist built
     * from every non-type-1 item in videoAdapter, with the start index found by matching ids.
     * Example: data [A(type 0), B(type 1), C(type 0)] and a tap on C give list [A, C] and newIndex
     * 1. If no id matches, newIndex stays 0; if ids repeat, the last match wins.
     */
    private AdapterView.OnItemClickListener audioItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view,
                                final int position, final long id) {
            CommonBean item = videoAdapter.getItem(position);
            if (item == null) {
                return;
            }
            if (item.type == 1) {
                item.source = sourceForType(searchSource);
                item.sourceType = 7;
                Fragment frg = AudioBookListFrg.newInstance(true, item);
                frg.setArguments(item.toBundle());
                FragmentNavigator.add(R.id.app_child_layout, frg);
            } else {
                final PagedList<CommonBean> list = new PagedList<CommonBean>();
                int newIndex = 0;
                for (CommonBean bean : videoAdapter.getData()) {
                    if (bean.type == 1) {
                        continue;
                    }
                    if (bean.id == item.id) {
                        newIndex = list.size();
                    }
                    list.add(bean);
                }
                final PagedList<CommonBean> subList = new PagedList<CommonBean>();
                // The playlist carries hasMore from the last loaded page, so the player knows
                // whether more search results follow.
                subList.appendList(list, hasMore);
                // The check runs after the playlist is built, so a refused check simply returns
                // and nothing plays.
                boolean allow = DownloadChecker.check(item, getHostActivity(),
                        "search_a");
                if (!allow) {
                    return;
                }
                final PlayerManager controller = PlayerManager.getInstance(getHostActivity());
                controller.play(subList, buildKeywordBean(keyword), newIndex);
            }
        }
    };
    private AdapterView.OnItemClickListener storyItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view,
                                final int position, final long id) {
            // A bean describing the search context is built here and passed to the player
            // alongside the story list; the tapped position is used as the start index unchanged.
            final CommonBean item = new CommonBean(0, 101, "搜索", "");
            item.source = sourceForType(searchSource);
            item.sourceType = 7;
            PlayerManager controller = PlayerManager.getInstance(getHostActivity());
            controller.play(storyAdapter.getData(), item, position);
        }
    };
    /**
     * Type 15 opens VideoBookListFrg and sets skipBackPress, so the next back press is not used to
     * return to hot words. Type 19 only runs the DownloadChecker. Any other type plays a video
     * playlist built from userAdapter's items, skipping types 15 and 19; newIndex is found by id
     * as in the audio listener, and hasMore is always false.
     */
    private AdapterView.OnItemClickListener userGridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            final CommonBean commonBean = (CommonBean) userAdapter.getItem(position);
            if (commonBean == null) {
                return;
            }
            final PagedList<CommonBean> list = new PagedList<CommonBean>();
            int newIndex = 0;
            if (commonBean.type == 15) {
                commonBean.source = sourceForType(searchSource);
                commonBean.sourceType = 7;
                Fragment frg = VideoBookListFrg.newInstance(commonBean);
                frg.setArguments(commonBean.toBundle());
                skipBackPress = true;
                FragmentNavigator.show(frg, frg.getClass().getName());
            } else if (commonBean.type == 19) {
                boolean allow = DownloadChecker.check(commonBean, getHostActivity(), "search_v");
                if (!allow) {
                    return;
                }
            } else {
                for (CommonBean bean : userAdapter.getData()) {
                    if (bean.type == 19) {
                        continue;
                    }
                    if (bean.type == 15) {
                        continue;
                    }
                    if (bean.id == commonBean.id) {
                        newIndex = list.size();
                    }
                    list.add(bean);
                }
                final PagedList<CommonBean> subList = new PagedList<CommonBean>();
                subList.appendList(list, false);
                VideoPlayController controller = VideoPlayManager.getInstance();
                controller.play(getHostActivity(), buildKeywordBean(keyword), subList, newIndex);
            }
        }
    };
    private AdapterView.OnItemClickListener hotItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Hides the soft keyboard first so the results are not covered.
            NumberFormatter.hideInput(getActivity(), view);
            final CommonBean item = (CommonBean) hotAdapter.getItem(position);
            if (item == null) {
                return;
            }
            // The host is told the chosen word before the search runs. 29 is passed as the source,
            // which sourceForType maps to "search_hotkey".
            if (keywordListener != null) {
                keywordListener.onKeyword(item.title);
            }
            searchByKeyword(item.title, 29);
        }
    };
    private KeywordListener keywordListener;
    /**
     * Sets the playing flag on the result item whose id equals the new bean's id and clears it on
     * every other item. The XOR means only rows whose flag actually flipped are redrawn, instead
     * of the whole list.
     */
    private MediaPlayer2.PlayStateListener playStateListener = new PlayCallbackAdapter() {
        @Override
        public void onStateChanged(boolean newIsPlay, CommonBean newBean) {
            if (videoAdapter == null || videoAdapter.getData() == null) {
                return;
            }
            for (int i = 0; i < videoAdapter.getCount(); i++) {
                CommonBean bean = videoAdapter.getItem(i);
                if (bean == null) {
                    continue;
                }
                boolean oldPlaying = bean.playing;
                bean.playing = bean.id == newBean.id;
                if (oldPlaying ^ bean.playing) {
                    resultListView.refreshItem(i);
                }
            }
        }
    };
    /**
     * Zero-based page index of the next search request; searchByKeyword resets it to 0 and the
     * load-more listener increments it.
     */
    public int page = 0;
    public int pageSize = 30;
    /**
     * One-shot flag. handleBackPress clears it on the next back press and returns false, leaving
     * that press to other listeners.
     */
    private boolean skipBackPress = false;
    private String keyword = null;
    /**
     * Kept across load-more requests so analytics beans carry the same source. 33 is not a case in
     * sourceForType, so it falls to "search".
     */
    private int searchSource = 33;
    /**
     * Blocks a second hot-word request until the remote result or an error arrives; a cached
     * result alone does not clear it.
     */
    private boolean loadingHot = false;
    private boolean loadingMore = false;
    /**
     * Starts true to match the showHot(true) call made while the view is being built.
     */
    private boolean showingHot = true;
    private boolean hasUserResult = false;
    private boolean hasMore = false;

    public static SearchResultFrg newInstance() {
        SearchResultFrg f = new SearchResultFrg();
        f.showStatus = false;
        return f;
    }

    public void setKeywordListener(KeywordListener keywordListener) {
        this.keywordListener = keywordListener;
    }

    /**
     * Order matters: the skip flag is consumed first. The switch from results to hot words then
     * happens only while the fragment is visible and results are showing.
     */
    public boolean handleBackPress() {
        if (skipBackPress) {
            skipBackPress = false;
            return false;
        }
        if (isVisible() && !showingHot) {
            showHot(true);
            return true;
        }
        return false;
    }

    /**
     * Clearing both adapters and resetting page makes handleResultJson treat the response as a
     * first page and refresh the header sections. storyAdapter is not cleared here;
     * refreshStoryList replaces its data in that first-page path.
     */
    public void searchByKeyword(String key, int source) {
        videoAdapter.clear();
        userAdapter.resetData();
        page = 0;
        searchSource = source;
        requestSearch(key);
    }

    /**
     * Hot words and results are mutually exclusive: one is VISIBLE and the other GONE. Returning
     * to hot words also scrolls the result list to its top.
     */
    private void showHot(boolean isShow) {
        setState(2);
        hotLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
        resultListView.setVisibility(isShow ? View.GONE : View.VISIBLE);
        showingHot = isShow;
        if (isShow) {
            resultListView.smoothScrollToPosition(0);
        }
    }

    /**
     * Redraws one row by handing the existing child view back to adapter.getView, rather than
     * notifying the whole adapter. Example: headerViewCount 1, first visible 3, last visible 8
     * gives firstPosition 2 and lastPosition 8; position 5 maps to child index 3. A position
     * outside that range returns early, and a null child is skipped.
     */
    protected void refreshItemView(AbsListView listView, BaseAdapter adapter,
                                   int headerViewCount, int position) {
        final int firstPosition = listView.getFirstVisiblePosition()
                - headerViewCount;
        final int lastPosition = listView.getLastVisiblePosition()
                - headerViewCount + 1;
        if ((position < firstPosition) || (position > lastPosition)) {
            return;
        }
        View view = null;
        int curPosition = position - firstPosition;
        try {
            view = listView.getChildAt(curPosition);
            if (view != null) {
                adapter.getView(position, view, listView);
            }
        } catch (Exception e) {
            // Failures while rebinding are only logged, so a row that cannot be redrawn does not
            // interrupt the download callback.
            Logger.warn(LOG_TAG, "\u66f4\u65b0\u8fdb\u5ea6\u5931\u8d25");
        }
    }

    /**
     * Appends the page to the audio list. hasMore and the list's load-more footer both take this
     * page's HasMore value, and hasMore falls back to false on a null page.
     */
    private void setResultList(PagedList<CommonBean> list) {
        audioTips.setVisibility(CollectionUtils.isEmpty(list) ? View.GONE
                : View.VISIBLE);
        videoAdapter.appendData(list);
        hasMore = false;
        if (list != null) {
            hasMore = list.HasMore();
            resultListView.setHasMore(list.HasMore());
        }
    }

    /**
     * Replaces the nav grid data and sets its total count from the size of the "list" section. The
     * adapter's hasMore then decides whether the "more" button shows.
     */
    private void refreshUserAndVideo(PagedList<CommonBean> navList, PagedList<CommonBean> videoList) {
        userAdapter.setData(navList);
        userAdapter.setTotalCount(videoList == null ? 0 : videoList.size());
        hasUserResult = userAdapter.hasMore();
        addMoreButton.setVisibility(hasUserResult ? View.VISIBLE : View.GONE);
    }

    private void refreshStoryList(PagedList<CommonBean> data) {
        storyTips.setVisibility(CollectionUtils.isEmpty(data) ? View.GONE : View.VISIBLE);
        storyListView.setVisibility(CollectionUtils.isEmpty(data) ? View.GONE : View.VISIBLE);
        storyAdapter.setData(data);
    }

    /**
     * Sets each section's visibility from the given lists and the adapters' current state; it runs
     * once, at the end of view creation.
     */
    private void updateVisibility(List<CommonBean> navList,
                                  List<CommonBean> audioList) {
        videoLayout.setVisibility(CollectionUtils.isEmpty(navList) ?
                View.GONE : View.VISIBLE);
        addMoreButton.setVisibility(userAdapter.hasMore() ? View.VISIBLE : View.GONE);
        audioTips.setVisibility(CollectionUtils.isEmpty(audioList) ? View.GONE
                : View.VISIBLE);
        resultListView.setHasMore(hasMore);
    }

    /**
     * Handles both the cached and the remote hot-word response. A null JSON sets state 3 and
     * leaves the current hot words in place.
     */
    private void showSearchResult(JSONObject json) {
        if (json == null) {
            setState(3);
            return;
        }
        PagedList<CommonBean> hotWords = jsonParser.parse(json,
                "list", CommonBeanParser.getInstance(),
                null, null);
        hotAdapter.setList(hotWords);
        setState(2);
    }

    private void handleResultJson(JSONObject json) {
        // 处理缓存
        BeanWorker<CommonBean> worker = new BeanWorker<CommonBean>() {

            @Override
            public CommonBean work(CommonBean bean, Object extra) {
                DownloadManager.getInstance().cacheBean(bean);
                DownloadManager.getInstance().saveBean(bean);
                return bean;
            }
        };
        JsonListParser<CommonBean> jsonParser = new JsonListParser<>();
        PagedList<CommonBean> navList = jsonParser.parse(json,
                "nav", CommonBeanParser.getInstance(), null, worker);
        PagedList<CommonBean> storyList = jsonParser.parse(json,
                "story", CommonBeanParser.getInstance(), null, worker);
        PagedList<CommonBean> videoList = jsonParser.parse(json,
                "list",
                CommonBeanParser.getInstance(), null, worker);
        // State 4 is set only when all three sections are empty and nothing is shown yet. An empty
        // later page therefore keeps the existing results.
        if (CollectionUtils.isEmpty(navList)
                && CollectionUtils.isEmpty(videoList)
                && CollectionUtils.isEmpty(storyList)
                && videoAdapter.isEmpty()) {
            setState(4);
            return;
        }

        // An empty videoAdapter means a first page, the only case where the nav grid and the story
        // list are refreshed. The header block stays visible when either section has data.
        if (videoAdapter.isEmpty()) {
            videoLayout.setVisibility(
                    CollectionUtils.isEmpty(navList) && CollectionUtils.isEmpty(storyList) ?
                            View.GONE : View.VISIBLE);
            refreshUserAndVideo(navList, videoList);
            refreshStoryList(storyList);
        }
        setResultList(videoList);
        setState(2);
    }

    private CommonBean buildKeywordBean(String key) {
        // Trims the keyword so the player and analytics receive the same text as the search. A
        // null key would throw here.
        key = key.trim();
        CommonBean bean = new CommonBean();
        bean.id = -1;
        bean.type = searchSource;
        bean.title = key;
        bean.keyword = key;
        bean.source = sourceForType(searchSource);
        bean.sourceType = 7;
        return bean;
    }

    /**
     * Switches to the hot-word view even when no request can be built. The loadingHot guard is set
     * only once a request exists.
     */
    private void requestHotWords() {
        if (loadingHot) {
            return;
        }
        showHot(true);
        final NetworkRequest request = ApiRequests.hotWords();
        if (request == null) {
            return;
        }
        loadingHot = true;
        setState(1);
        HttpClient.getInstance().request(request, new NetCallbacks.CacheResultCallback<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject cache) {
                showSearchResult(cache);
            }
        }, true, new NetCallbacks.RemoteResultCallback<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject data) {
                showSearchResult(data);
                loadingHot = false;
            }
        }, new NetCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError error) {
                loadingHot = false;
            }
        });
    }

    private void requestSearch(final String keyword) {
        // Stores the keyword so load-more and onLoadData can repeat it.
        this.keyword = keyword;
        showHot(false);
        final NetworkRequest r = ApiRequests.search(this.keyword, page, pageSize);
        if (r == null) {
            return;
        }
        // The loading state is set only when nothing is shown yet, so load-more does not blank the
        // visible results.
        loadingMore = true;
        if (videoAdapter.isEmpty()) {
            setState(1);
        }
        // The cached response is shown for the first page only, and the remote response replaces
        // it, so the first-page checks in handleResultJson decide which sections each one refreshes.
        final int requestPage = page;
        // A one-element array is used because anonymous callbacks can only capture effectively
        // final locals.
        final boolean[] cacheShown = {false};
        HttpClient.getInstance().request(r, new NetCallbacks.CacheResultCallback<JSONObject>() {
            @Override
            public void onCacheResult(JSONObject cache) {
                if (requestPage == 0) {
                    handleResultJson(cache);
                    cacheShown[0] = cache != null;
                }
            }
        }, true, new NetCallbacks.RemoteResultCallback<JSONObject>() {
            @Override
            public void onRemoteResult(JSONObject data) {
                // Clearing the cached first page before the remote result is parsed stops the same
                // items from appearing twice. It also makes handleResultJson take the first-page
                // path again.
                if (cacheShown[0]) {
                    videoAdapter.clear();
                }
                handleResultJson(data);
            }
        }, new NetCallbacks.ErrorCallback() {
            @Override
            public void onError(HttpError error) {
                setState(3);
                // Clears the inherited hasLoaded flag after a failure, together with the error
                // state.
                hasLoaded = false;
            }
        });
    }

    /**
     * Loading is not tied to visibility; the host starts it through searchByKeyword or the base
     * class's load call.
     */
    @Override
    protected boolean isLoadOnVisible() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    /**
     * Loads only when both adapters are empty. With no stored keyword it shows hot words,
     * otherwise it repeats the last search with its source.
     */
    @Override
    protected void onLoadData() {
        if (videoAdapter.isEmpty() && userAdapter.isEmpty()) {
            if (StringUtils.isEmpty(keyword)) {
                requestHotWords();
            } else {
                searchByKeyword(keyword, searchSource);
            }
        }
    }

    /**
     * Type 1 items toggle a picture download: a downloaded item is deleted, otherwise it is
     * downloaded. The downloaded flag is flipped and the row redrawn. Other types must pass
     * DownloadChecker. They then get userController for type 16 or videoController otherwise, so
     * progress updates redraw the list that shows them.
     */
    private void onItemAction(int id, int position, CommonBean bean) {
        if (id == R.id.download_btn) {
            if (bean == null) {
                return;
            }
            if (bean.type == 1) {
                if (bean.downloaded) {
                    DownloadManager.getInstance().delete(bean);
                    ToastUtil.show(AppStrings.get(R.string.toast_downlaod_delete_picture)
                            + bean.title);
                } else {
                    DownloadManager.getInstance().downloadPicture(getHostActivity(), bean);
                    ToastUtil.show(AppStrings.get(R.string.toast_begin_download_picture)
                            + bean.title);
                }
                bean.downloaded = !bean.downloaded;
                if (bean.type == 1) {
                    refreshItemView(resultListView, videoAdapter,
                            resultListView.getHeaderViewsCount(), position);
                } else {
                    refreshItemView(userGridView, userAdapter, 0, position);
                }
            } else {
                boolean allow = DownloadChecker.check(bean, getHostActivity(), "search");
                if (!allow) {
                    return;
                }
                ToastUtil.show(AppStrings.get(R.string.toast_begin_download_song) + bean.title);
                if (bean.type == 16) {
                    bean.controller = userController;
                } else {
                    bean.controller = videoController;
                }
                DownloadManager.getInstance().download(getHostActivity(), bean, contentBean);
                AnalysisLogger.logDownload(bean.id, -1, true, "search_d");
            }
        } else if (id == com.melnodex.games.aiword.R.id.iv_share || id == R.id.tv_share) {
            // Share taps pass the item and the inherited contentBean to ShareUtils.
            ShareUtils.share(getHostActivity(), bean, contentBean, 3);
        }
    }

    @Override
    protected View createContentView3(ViewGroup container) {
        // The adapters are created before any view so listeners and searches can use them at once.
        userAdapter = new UserAdapter(getHostActivity());
        storyAdapter = new UserSongAdapter(getHostActivity());
        videoAdapter = new AudioListAdapter(getHostActivity());
        hotAdapter = new HotAdapter(getHostActivity());

        View view = getInflater().inflate(R.layout.frg_search_result,
                container, false);
        viewFinder = new ViewFinder(view);

        // 热搜
        hotLayout = view.findViewById(R.id.search_hot_layout);
        hotGridView = (GridView) viewFinder.find(R.id.search_hot_gv);
        hotGridView.setAdapter(hotAdapter);
        hotGridView.setOnItemClickListener(hotItemClickListener);

        // 搜索结果
        resultListView = (PullAndLoadListView) viewFinder.find(R.id.search_result_lv);
        // The nav grid and the story list live in a header view of the result list, so they scroll
        // together with the audio results.
        View headerView = getInflater().inflate(R.layout.search_result_video_layout,
                resultListView, false);
        resultListView.addHeaderView(headerView);
        resultListView.setAdapter(videoAdapter);
        resultListView.setOnItemClickListener(audioItemClickListener);
        videoAdapter.setClickListener(this);
        // Each DownloadController gets a callback that reads items from its own adapter and
        // redraws rows through refreshItemView. videoController adds the list's header count to
        // its offset; the other two use 0.
        videoController = new DownloadController(
                new DownloadController.Callback2() {
                    @Override
                    public void update(int pos) {
                        refreshItemView(resultListView, videoAdapter,
                                resultListView.getHeaderViewsCount(), pos);
                    }

                    @Override
                    public CommonBean getItem(int pos) {
                        return videoAdapter.getItem(pos);
                    }
                });

        resultListView.setRefreshable(false);
        resultListView.setOnLoadMoreListener(loadMoreListener);
        // 默认首先显示热搜
        showHot(true);

        videoLayout = headerView.findViewById(R.id.search_result_video_layout);
        addMoreButton = ViewUtils.findTextView(headerView, R.id.add_more,
                "更多视频和绘本", this);
        // Expands the nav grid by one step and keeps the button only while the adapter reports
        // more. An empty adapter just hides the button.
        addMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userAdapter == null || userAdapter.isEmpty()) {
                    addMoreButton.setVisibility(View.GONE);
                    return;
                }
                userAdapter.expand();
                addMoreButton.setVisibility(userAdapter.hasMore() ? View.VISIBLE
                        : View.GONE);
            }
        });
        audioTips = headerView.findViewById(R.id.search_audio_tips);
        storyTips = headerView.findViewById(R.id.search_story_tips);
        userGridView = headerView.findViewById(R.id.search_result_user_gv);
        userGridView.setAdapter(userAdapter);
        userAdapter.setClickListener(userItemClickListener);
        userGridView.setOnItemClickListener(userGridItemClickListener);
        userController = new DownloadController(
                new DownloadController.Callback2() {
                    @Override
                    public CommonBean getItem(int pos) {
                        return (CommonBean) userAdapter.getItem(pos);
                    }

                    @Override
                    public void update(int pos) {
                        refreshItemView(userGridView, userAdapter, 0, pos);
                    }
                });

        storyController = new DownloadController(new DownloadController.Callback2() {

            @Override
            public CommonBean getItem(int position) {
                return (CommonBean) storyAdapter.getItem(position);
            }

            @Override
            public void update(int position) {
                refreshItemView(storyListView, storyAdapter, 0, position);
            }
        });
        storyListView = headerView.findViewById(R.id.search_story_listview);
        storyListView.setAdapter(storyAdapter);
        storyAdapter.setClickListener(storyActionListener);
        storyListView.setOnItemClickListener(storyItemClickListener);

        // 结果显示隐藏
        showHot(videoAdapter.isEmpty() && userAdapter.isEmpty());
        // Brings every section's visibility in line with the adapters' current data before the
        // view is returned.
        updateVisibility(userAdapter.getData(), videoAdapter.getData());
        BackPressManager.getInstance(getHostActivity()).register(backListener);
        // Lets playback changes update the playing flags in the result list; onDestroy removes
        // this registration.
        MediaEventController.getInstance(getHostActivity()).register(playStateListener);
        return view;
    }

    /**
     * Handles clicks from videoAdapter's item views. The tag is expected to be the row's position
     * as a decimal string and is resolved against videoAdapter.
     */
    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag == null) {
            return;
        }
        int i = Integer.parseInt(tag.toString());
        CommonBean item = videoAdapter.getItem(i);
        onItemAction(view.getId(), i, item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MediaEventController.getInstance(getHostActivity()).unregister(playStateListener);
    }

    /**
     * Maps the search source code to the source string stored on beans sent to the player and
     * other screens. Codes 29 to 32 have names, and any other code, including the default 33,
     * gives "search".
     */
    private String sourceForType(int type) {
        switch (type) {
            case 29: {
                return "search_hotkey";
            }
            case 30: {
                return "search_push";
            }
            case 31: {
                return "search_history";
            }
            case 32: {
                return "search_input";
            }
            default: {
                return "search";
            }
        }
    }

    /**
     * Implemented by the host to receive a hot word the user tapped, before the search for it
     * starts.
     */
    public interface KeywordListener {
        void onKeyword(String keyword);
    }
}
