/*
 * Base for fragments that load JSON content and switch between loading, content, failed and empty
 * views. createContentView inflates the shared layout, takes the subclass's content view and any
 * custom state views, shows the view that matches currentState, then tries the first load.
 * Subclasses supply buildRequest and parseResponse; requestData and reload send the request,
 * handleResult passes the reply to parseResponse, and the returned state picks the visible view.
 * isRequesting allows one request at a time, and hasLoadedContent keeps content already shown from
 * being replaced by a later failed or empty state.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.utils.ViewUtils;

import cache.CacheStore;

import org.json.JSONObject;

public abstract class LoadableFrg extends BaseTitleFrg {
    protected static final String CONTENT_VIEW_ID_KEY = "content_view_id";

    /**
     * Each state shows exactly one of the four views in setState; STATE_INIT shows none of them.
     */
    protected final static int STATE_INIT = 0;
    protected final static int STATE_LOADING = 1;
    protected final static int STATE_SUCCESS = 2;
    protected final static int STATE_FAILED = 3;
    protected final static int STATE_EMPTY = 4;

    private View.OnClickListener reloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoadableFrg.this.reload();
        }
    };

    /**
     * Tag of the latest request; handleResult ignores replies whose tag differs from it.
     */
    private String requestKey = null;
    /**
     * Cache key of the latest request. handleResult deletes this key from the HTTP_CACHE store
     * when a reply does not parse as success.
     */
    private String cacheKey = null;

    private RelativeLayout contentContainer = null;
    private View contentView = null;
    private View failedView = null;
    private View loadingView = null;
    private View emptyView = null;
    /**
     * Set by the first successful parse and cleared only by resetState. While it is true,
     * updateState ignores every state except success.
     */
    private boolean hasLoadedContent = false;

    protected boolean shouldReload = false;
    /**
     * Set before sending, and cleared in the result and error callbacks but not in onRemoteEmpty.
     * While it is set, requestData and reload return without sending.
     */
    protected boolean isRequesting = false;

    /**
     * Starts as loading, so the views built in createContentView show the loading view before any
     * reply arrives.
     */
    protected int currentState = STATE_LOADING;
    /**
     * Set at the end of createContentView. tryLazyLoad does nothing before that point, so a
     * visibility hint that arrives earlier only records isVisibleToUser, and the load starts once
     * the views are built.
     */
    private boolean isInitialized = false;
    private boolean isVisibleToUser = false;

    /**
     * Advanced after each successful parse and reset to 0 by resetState.
     */
    protected int pageIndex = 0;
    protected int pageSize = 30;

    @Override
    public final View createContentView(ViewGroup container) {
        View root = getInflater().inflate(R.layout.loadable_fragment, container, false);
        failedView = root.findViewById(R.id.load_failed_layout);
        loadingView = root.findViewById(R.id.loading_layout);
        emptyView = root.findViewById(R.id.empty_data_layout);

        contentContainer = root.findViewById(R.id.main_layout);
        ViewUtils.setOnClick(root, R.id.btn_reload, reloadListener);
        ViewUtils.setOnClick(root, R.id.btn_refresh, reloadListener);
        ViewUtils.setText(root, R.id.empty_tv, getEmptyText());

        // Custom state views are swapped in before isInitialized is set and the first load begins,
        // so setState toggles the replacement views.
        addContentView2();
        updateFailedView();
        updateLoadingView();
        updateEmptyView();
        isInitialized = true;
        tryLazyLoad();
        return root;
    }

    private void addContentView2() {
        contentView = createContentView2(contentContainer);
        // -1 is MATCH_PARENT for both width and height, so the content fills the container.
        contentContainer.addView(contentView, new RelativeLayout.LayoutParams(-1, -1));
        contentView.setVisibility((currentState == STATE_SUCCESS) ? View.VISIBLE : View.GONE);
    }

    protected abstract View createContentView2(ViewGroup container);

    /**
     * With the default false, tryLazyLoad loads as soon as the view exists. If a subclass returns
     * true here and canLazyLoad is also true, loading waits until setUserVisibleHint reports the
     * fragment as visible.
     */
    protected boolean isDataLoaded() {
        return false;
    }

    protected boolean canLazyLoad() {
        return true;
    }

    /**
     * Sends the non-reload request with useCache false, so an empty remote reply does not switch
     * to the loading state.
     */
    protected void loadData() {
        requestData(buildRequest(false), false);
    }

    protected void setState(int state) {
        currentState = state;
        if (loadingView != null) {
            loadingView.setVisibility((state == STATE_LOADING) ? View.VISIBLE : View.GONE);
        }
        if (contentView != null) {
            contentView.setVisibility(state == STATE_SUCCESS ? View.VISIBLE : View.GONE);
        }
        if (failedView != null) {
            failedView.setVisibility((state == STATE_FAILED) ? View.VISIBLE : View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility((state == STATE_EMPTY) ? View.VISIBLE : View.GONE);
        }
    }

    protected int getStartPage() {
        return 0;
    }

    protected int getState() {
        return currentState;
    }

    protected int parseResponse(JSONObject response, boolean isForCache) {
        return STATE_LOADING;
    }

    /**
     * With useCache true, an empty remote reply that comes before any content has loaded shows the
     * loading view.
     */
    protected void loadRemote() {
        requestData(buildRequest(false), true);
    }

    /**
     * Builds the request with forReload true. enqueueCacheable gets a null cache listener and
     * false as its third argument, and only the remote and error listeners are supplied. A remote
     * reply goes to handleResult with fromCache true, and an error reaches onRequestError with
     * isReload true. The state is not switched to loading first.
     */
    protected void reload() {
        RequestParams request = buildRequest(true);
        if (isRequesting || request == null) {
            return;
        }
        isRequesting = true;
        requestKey = request.getTag();
        cacheKey = request.getCacheKey();

        JsonRequestFactory.createJsonObjectRequest().enqueueCacheable(request, null, false, new NetworkCallbacks.RemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteEmpty() {
                    }

                    @Override
                    public void onRemote(JSONObject result) {
                        isRequesting = false;
                        handleResult(request.getTag(), result, true);
                    }
                },
                new NetworkCallbacks.ErrorListener() {
                    @Override
                    public void onError(HttpResult error) {
                        isRequesting = false;
                        onRequestError(error, true);
                    }
                });
    }

    /**
     * Clears pageIndex and hasLoadedContent before loading, so the next reply may again set any
     * state, including failed or empty.
     */
    protected void restart() {
        resetState();
        loadRemote();
    }

    /**
     * Turns a parsed list into a state for parseResponse. A null list gives failed, an empty list
     * gives empty, and otherwise the adapter gets the items and success is returned.
     */
    protected final <T> int bindList(BaseListAdapter<T> adapter, PagedList<T> list) {
        if (list == null) {
            return STATE_FAILED;
        }
        if (list.size() == 0) {
            return STATE_EMPTY;
        }
        adapter.setItems(list);
        return STATE_SUCCESS;
    }

    protected void updateState(int state) {
        // Example: after one successful load, a later failed reply leaves the content visible,
        // while a second success still calls setState.
        if (!hasLoadedContent || state == STATE_SUCCESS) {
            setState(state);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only a "visible" hint is acted on, and only when canLazyLoad allows it. Hiding the
        // fragment never clears isVisibleToUser.
        if (isVisibleToUser && canLazyLoad()) {
            this.isVisibleToUser = true;
            tryLazyLoad();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    protected RequestParams buildRequest(boolean forReload) {
        return null;
    }

    protected void requestData(RequestParams request, final boolean useCache) {
        if (isRequesting || request == null) {
            return;
        }

        isRequesting = true;
        requestKey = request.getTag();
        cacheKey = request.getCacheKey();

        // Replies from the cache listener and from the remote listener both go to handleResult
        // with fromCache false.
        JsonRequestFactory.createJsonObjectRequest().enqueueCacheable(request, new NetworkCallbacks.EmptyResultListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                isRequesting = false;
                handleResult(request.getTag(), result, false);
            }
        }, true, new NetworkCallbacks.RemoteListener<JSONObject>() {

            @Override
            public void onRemote(JSONObject result) {
                isRequesting = false;
                handleResult(request.getTag(), result, false);
            }

            @Override
            public void onRemoteEmpty() {
                if (useCache && !hasLoadedContent) {
                    updateState(STATE_LOADING);
                }
            }
        }, new NetworkCallbacks.ErrorListener() {
            @Override
            public void onError(HttpResult error) {
                isRequesting = false;
                // The failed view is shown only when nothing has loaded yet; onRequestError is
                // called in both cases.
                if (!hasLoadedContent) {
                    updateState(STATE_FAILED);
                }
                onRequestError(error, false);
            }
        });
    }

    protected void onRequestError(HttpResult error, boolean isReload) {

    }

    protected void onResetState() {

    }

    protected String getEmptyText() {
        return "暂无相关数据";
    }

    protected View createEmptyView(ViewGroup container) {
        return null;
    }

    /**
     * A view returned by createEmptyView replaces the layout's default empty view, both in the
     * container and in emptyView; when it returns null, the default view is kept. updateFailedView
     * and updateLoadingView work the same way for their views.
     */
    private void updateEmptyView() {
        View view = createEmptyView(contentContainer);
        if (view != null) {
            contentContainer.removeView(emptyView);
            contentContainer.addView(view, new RelativeLayout.LayoutParams(-1, -1));
            emptyView = view;
        }
        emptyView.setVisibility((currentState == STATE_EMPTY) ? View.VISIBLE : View.GONE);
    }

    protected View createFailedView(ViewGroup container) {
        return null;
    }

    private void updateFailedView() {
        View view = createFailedView(contentContainer);
        if (view != null) {
            contentContainer.removeView(failedView);
            contentContainer.addView(view, new RelativeLayout.LayoutParams(-1, -1));
            failedView = view;
        }
        failedView.setVisibility((currentState == STATE_FAILED) ? View.VISIBLE : View.GONE);
    }

    protected View createLoadingView(ViewGroup container) {
        return null;
    }

    private void updateLoadingView() {
        View view = createLoadingView(contentContainer);
        if (view != null) {
            contentContainer.removeView(loadingView);
            contentContainer.addView(view, new RelativeLayout.LayoutParams(-1, -1));
            loadingView = view;
        }
        loadingView.setVisibility((currentState == STATE_LOADING) ? View.VISIBLE : View.GONE);
    }

    private void resetState() {
        pageIndex = 0;
        hasLoadedContent = false;
        onResetState();
    }

    /**
     * Drops the reply if the fragment is detached or its activity is gone or finishing. It also
     * drops the reply if a tag is recorded and differs from this reply's tag, or if the reply is
     * null. Otherwise the subclass's parsed state decides the outcome: success marks content as
     * loaded and advances pageIndex, and any other state deletes this request's entry from the
     * HTTP_CACHE store.
     */
    private void handleResult(String requestKey, JSONObject result, boolean fromCache) {
        if (isDetached() || getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (!StringUtils.isEmpty(this.requestKey) && !this.requestKey.equals(requestKey)) {
            return;
        }

        if (result == null) {
            return;
        }

        int state = parseResponse(result, fromCache);
        if (state == STATE_SUCCESS) {
            hasLoadedContent = true;
            this.pageIndex++;
        } else {
            // Any failure while deleting the cache entry is ignored; the state is still applied
            // below.
            try {
                if (!StringUtils.isEmpty(cacheKey)) {
                    CacheStore.getInstance().delete("HTTP_CACHE", cacheKey);
                }
            } catch (Exception e) {
            }
        }
        updateState(state);
    }

    private void tryLazyLoad() {
        boolean doLazyLoad = canLazyLoad() && isDataLoaded();
        if (!isInitialized || (doLazyLoad && !isVisibleToUser)) {
            return;
        }
        loadRemote();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
