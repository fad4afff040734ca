/*
 * Drives a fragment that shows one of four stacked views (loading, content, failed or empty)
 * inside a RelativeLayout and switches between them by a single state value. createContent builds
 * the views and, once initialized, loadOnVisible asks the subclass for a request through
 * createRequest. requestData or retryLoad enqueue that request and route each JSON reply through
 * handleResponse, which drops stale replies, lets parseResponse pick the next state and advances
 * pageIndex on content. setStateIfAllowed applies the state, but after the first successful load
 * only the content state gets through, and isRequesting keeps one request in flight at a time.
 */
package com.melnodex.child.story.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cache.CacheStore;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.NetworkCallbacks.EmptyResultListener;
import com.melnodex.child.story.base.network.NetworkCallbacks.ErrorListener;
import com.melnodex.child.story.base.network.NetworkCallbacks.RemoteListener;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.utils.ViewUtils;

import org.json.JSONObject;

public abstract class BaseLoadableFragment extends BaseTitleFragment {
    protected static final String CONTENT_VIEW_ID_KEY = "content_view_id";
    /**
     * Wired to both btn_reload and btn_refresh in createContent, so either button retries through
     * retryLoad with createRequest(true).
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            retryLoad();
        }
    };
    /**
     * Tag of the latest request; handleResponse drops any reply whose tag differs, so only the
     * newest request can change the state.
     */
    private String requestKey = null;
    /**
     * Cache key of the last retry request; only retryLoad assigns it, and handleResponse deletes
     * that cache entry when a reply does not produce content.
     */
    private String cacheKey = null;
    private RelativeLayout mainLayout = null;
    private View contentView = null;
    private View failedView = null;
    private View loadingView = null;
    private View emptyView = null;
    /**
     * Set by the first reply that yields STATE_CONTENT; from then on setStateIfAllowed blocks
     * every non-content state, so errors no longer show the failed view. Cleared only by
     * resetPaging.
     */
    private boolean hasLoadedData = false;
    protected boolean autoLoad = false;
    protected boolean isRequesting = false;
    /**
     * Starts at STATE_LOADING, so the add*View methods called from createContent show the loading
     * view first.
     */
    protected int state = STATE_LOADING;
    private boolean initialized = false;
    /**
     * Set once setUserVisibleHint reports the page visible while isCurrentVisible holds; nothing
     * here sets it back to false.
     */
    private boolean userVisible = false;
    /**
     * Count of replies that produced content; for example, after two successful pages it is 2.
     * resetPaging sets it back to 0.
     */
    protected int pageIndex = 0;
    protected static final int STATE_IDLE = 0;
    protected static final int STATE_LOADING = 1;
    protected static final int STATE_CONTENT = 2;
    protected static final int STATE_FAILED = 3;
    protected static final int STATE_EMPTY = 4;
    /**
     * Static, so it is one value shared by every instance of every subclass, read through
     * getPageSize.
     */
    protected static int pageSize = 30;

    public static int getPageSize() {
        return pageSize;
    }

    protected boolean isCurrentVisible() {
        return true;
    }

    protected boolean isPreloadEnabled() {
        return false;
    }

    /**
     * The content view is added first, so the state views added after it are drawn above it in the
     * RelativeLayout.
     */
    private void addContentView2() {
        contentView = createContentView(mainLayout);
        mainLayout.addView(contentView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        contentView.setVisibility(state == STATE_CONTENT ? View.VISIBLE : View.GONE);
    }

    /**
     * A view from createEmptyView replaces the default empty layout, and on null the default
     * stays; either way its visibility follows the current state.
     */
    private void addEmptyView() {
        View tmp = createEmptyView(mainLayout);
        if (tmp != null) {
            mainLayout.removeView(emptyView);
            mainLayout.addView(tmp, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            emptyView = tmp;
        }
        emptyView.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
    }

    /**
     * Same replace-or-keep rule as addEmptyView, applied to the failed view, which is visible only
     * in STATE_FAILED.
     */
    private void addFailedView() {
        View tmp = createFailedView(mainLayout);
        if (tmp != null) {
            mainLayout.removeView(failedView);
            mainLayout.addView(tmp, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            failedView = tmp;
        }
        failedView.setVisibility(state == STATE_FAILED ? View.VISIBLE : View.GONE);
    }

    /**
     * Same rule for the loading view; because state is still STATE_LOADING at creation, this is
     * the view shown first.
     */
    private void addLoadingView() {
        View tmp = createLoadingView(mainLayout);
        if (tmp != null) {
            mainLayout.removeView(loadingView);
            mainLayout.addView(tmp, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loadingView = tmp;
        }
        loadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns paging to the first page and clears hasLoadedData, so setStateIfAllowed again lets
     * loading, failed and empty states through, then lets the subclass reset via onReset.
     */
    private void resetPaging() {
        pageIndex = 0;
        hasLoadedData = false;
        onReset();
    }

    private void handleResponse(String key, JSONObject result, boolean isRetry) {
        // Replies can arrive after the fragment has left its activity; they are dropped so that no
        // view is touched then.
        if (isDetached() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Ignore responses that belong to an older request
        if (!StringUtils.isEmpty(requestKey) && !requestKey.equals(key)) {
            return;
        }
        // A null reply leaves the state and the views unchanged.
        if (result == null) {
            return;
        }
        // The subclass decides the state from the JSON; without an override parseResponse returns
        // STATE_LOADING.
        int newState = parseResponse(result, isRetry);
        if (newState == STATE_CONTENT) {
            hasLoadedData = true;
            pageIndex++;
        } else {
            // Any non-content result removes the entry stored under cacheKey in the HTTP_CACHE
            // store, and any exception thrown by the store is swallowed.
            try {
                if (!StringUtils.isEmpty(cacheKey)) {
                    CacheStore.getInstance().delete("HTTP_CACHE", cacheKey);
                }
            } catch (Exception ignored) {
            }
        }
        setStateIfAllowed(newState);
    }

    private void loadOnVisible() {
        // With the defaults, isCurrentVisible is true and isPreloadEnabled is false, so
        // autoLoadEnabled is false and loading starts as soon as the views exist. A subclass that
        // enables preload instead waits until setUserVisibleHint sets userVisible.
        boolean autoLoadEnabled = isCurrentVisible() && isPreloadEnabled();
        if (!initialized || (autoLoadEnabled && !userVisible)) {
            return;
        }
        reloadData();
    }

    /**
     * Final so every subclass gets the same frame; subclasses supply only views, through the
     * create*View hooks.
     */
    @Override protected final View createContent(ViewGroup parent) {
        View rootView = getInflater().inflate(R.layout.loadable_fragment, parent, false);
        failedView = rootView.findViewById(R.id.load_failed_layout);
        loadingView = rootView.findViewById(R.id.loading_layout);
        emptyView = rootView.findViewById(R.id.empty_data_layout);
        mainLayout = rootView.findViewById(R.id.main_layout);
        ViewUtils.setOnClick(rootView, R.id.btn_reload, retryClickListener);
        ViewUtils.setOnClick(rootView, R.id.btn_refresh, retryClickListener);
        ViewUtils.setText(rootView, R.id.empty_tv, getEmptyText());
        addContentView2();
        addFailedView();
        addLoadingView();
        addEmptyView();
        // initialized must be set before loadOnVisible, which returns early without it; a visible
        // hint arriving before this point only records userVisible.
        this.initialized = true;
        loadOnVisible();
        return rootView;
    }

    protected String getEmptyText() {
        return "暂无相关数据";
    }

    protected View createEmptyView(ViewGroup parent) {
        return null;
    }

    protected View createFailedView(ViewGroup parent) {
        return null;
    }

    protected View createLoadingView(ViewGroup parent) {
        return null;
    }

    protected abstract View createContentView(ViewGroup parent);

    protected RequestParams createRequest(boolean isRetry) {
        return null;
    }

    protected void onRequestError(HttpResult result, boolean isRetry) {
    }

    protected void retryLoad() {
        // Retry path: unlike requestData it also records the cache key and passes no cache-result
        // listener, so replies arrive only through onRemote.
        final RequestParams request = createRequest(true);
        if (isRequesting || request == null) {
            return;
        }
        isRequesting = true;
        requestKey = request.getTag();
        cacheKey = request.getCacheKey();
        JsonRequestFactory.createJsonObjectRequest().enqueueCacheable(request, null, false,
                new RemoteListener<JSONObject>() {
                    @Override public void onRemote(JSONObject result) {
                        isRequesting = false;
                        // Retried replies reach parseResponse with isRetry true.
                        handleResponse(request.getTag(), result, true);
                    }

                    // onRemoteEmpty is called before the request goes out, not as a response, so
                    // nothing is done here. onRemote or onError clears isRequesting afterwards.
                    @Override public void onRemoteEmpty() {
                    }
                }, new ErrorListener() {
                    @Override public void onError(HttpResult result) {
                        isRequesting = false;
                        // Unlike requestData, an error here leaves the state views unchanged and
                        // only informs the subclass.
                        onRequestError(result, true);
                    }
                });
    }

    /**
     * Lets the subclass clear its data first, then reloads with force true; pageIndex and
     * hasLoadedData are not reset here.
     */
    protected void refresh() {
        onReset();
        reloadData();
    }

    /**
     * Plain load with force false, so an empty remote callback does not switch to the loading
     * view.
     */
    protected void loadData() {
        final RequestParams request = createRequest(false);
        requestData(request, false);
    }

    /**
     * Both the first listener's onSuccess and onRemote feed handleResponse with isRetry false, so
     * a reply is parsed the same way whichever callback delivers it. isRequesting blocks a second
     * call until one of them or onError clears it.
     */
    protected void requestData(final RequestParams request, final boolean force) {
        if (isRequesting || request == null) {
            return;
        }
        isRequesting = true;
        requestKey = request.getTag();
        JsonRequestFactory.createJsonObjectRequest().enqueueCacheable(request,
                new EmptyResultListener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        isRequesting = false;
                        handleResponse(request.getTag(), result, false);
                    }
                },
                true,
                new RemoteListener<JSONObject>() {
                    @Override
                    public void onRemote(JSONObject result) {
                        isRequesting = false;
                        handleResponse(request.getTag(), result, false);
                    }

                    @Override
                    public void onRemoteEmpty() {
                        // Only a forced load with nothing loaded yet shows the loading view here.
                        if (force && !hasLoadedData) {
                            setStateIfAllowed(STATE_LOADING);
                        }
                    }
                },
                new ErrorListener() {
                    @Override
                    public void onError(HttpResult result) {
                        isRequesting = false;
                        // Once content has been shown it stays visible on error; the subclass
                        // still gets onRequestError.
                        if (!hasLoadedData) {
                            setStateIfAllowed(STATE_FAILED);
                        }
                        onRequestError(result, false);
                    }
                });
    }

    /**
     * Subclasses return one of the STATE_ constants after binding the reply; only STATE_CONTENT
     * counts as a loaded page.
     */
    protected int parseResponse(JSONObject result, boolean force) {
        return STATE_LOADING;
    }

    /**
     * Maps a parsed list to a state: null gives STATE_FAILED, an empty list gives STATE_EMPTY, and
     * only a non-empty list, such as one with 3 items, is handed to the adapter and gives
     * STATE_CONTENT.
     */
    protected final <T> int bindAdapter(BaseListAdapter<T> adapter, PagedList<T> list) {
        int newState;
        if (list == null) {
            newState = STATE_FAILED;
        } else if (list.size() == 0) {
            newState = STATE_EMPTY;
        } else {
            adapter.setItemsList(list);
            newState = STATE_CONTENT;
        }
        return newState;
    }

    protected void onReset() {
    }

    /**
     * Same as loadData, but with force true.
     */
    protected void reloadData() {
        final RequestParams request = createRequest(false);
        requestData(request, true);
    }

    protected void setStateIfAllowed(int newState) {
        // Example: after a page has loaded, a later STATE_FAILED or STATE_EMPTY is dropped, while
        // another STATE_CONTENT still goes through.
        if (hasLoadedData && (newState != STATE_CONTENT)) {
            return;
        }
        updateStateViews(newState);
    }

    protected int getDefaultState() {
        return BaseLoadableFragment.STATE_IDLE;
    }

    /**
     * Records the state even before the views are built; the null checks cover calls made before
     * createContent, and the add*View methods read state later.
     */
    protected void updateStateViews(int newState) {
        state = newState;
        if (loadingView != null) {
            loadingView.setVisibility(newState == STATE_LOADING ? View.VISIBLE : View.GONE);
        }
        if (contentView != null) {
            contentView.setVisibility(newState == STATE_CONTENT ? View.VISIBLE : View.GONE);
        }
        if (failedView != null) {
            failedView.setVisibility(newState == STATE_FAILED ? View.VISIBLE : View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(newState == STATE_EMPTY ? View.VISIBLE : View.GONE);
        }
    }

    protected int getState() {
        return state;
    }

    @Override public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only a visible hint while isCurrentVisible is true triggers a load; hiding the page does
     * nothing here.
     */
    @Override public void setUserVisibleHint(boolean visible) {
        if (visible && isCurrentVisible()) {
            userVisible = true;
            loadOnVisible();
        }
        super.setUserVisibleHint(visible);
    }
}
