/*
 * Builds a page that shows one of four state views (loading, content, failed, empty) in a
 * RelativeLayout and starts loading once the views exist. createContent inflates the shell, adds
 * the subclass's content view and any custom state views, then marks the views ready. showState
 * switches visibility so only the view for the given state shows, or none for STATE_NONE.
 * maybeLoadData calls loadData once the views are ready: at once when there is no cached data,
 * otherwise only when the page is visible to the user. The retry buttons show the loading view and
 * load again.
 */
package com.melnodex.child.story.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.ui.utils.ViewUtils;

import org.json.JSONObject;

/**
 * 可加载数据和状态页面的 Fragment 基类
 * 静态常量 {@link #STATE_NONE} 表示不显示任何状态页面
 * 静态常量 {@link #STATE_LOADING} 表示显示数据加载中的状态页面
 * 静态常量 {@link #STATE_CONTENT} 表示显示内容页面
 * 静态常量 {@link #STATE_FAILED} 表示显示加载失败的状态页面
 * 静态常量 {@link #STATE_EMPTY} 表示显示数据为空的状态页面
 * <p/>
 * 类方法 {@link #showState(int)} 切换显示的状态页面 类方法 {@link #createContentView(ViewGroup)}
 * 创建内容页面 此方法被子类实现
 * <p/>
 * 类方法 {@link #createLoadingView()}、{@link #createFailedView()}、{@link #createEmptyView()}
 * 分别创建加载中、加载失败、数据为空的页面 可以被重载并返回自定义的 View
 */
public abstract class LoadableFragment extends BaseTitleFragment {

    protected static final String CONTENT_VIEW_ID = "content_view_id";

    protected static final int STATE_NONE = 0;
    protected static final int STATE_LOADING = 1;
    protected static final int STATE_CONTENT = 2;
    protected static final int STATE_FAILED = 3;
    protected static final int STATE_EMPTY = 4;

    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            retryLoad();
        }
    };

    private RelativeLayout rootLayout = null;

    private View contentView = null;
    private View failedView = null;
    private View loadingView = null;
    private View emptyView = null;

    protected boolean reloadPending = false;
    protected boolean dataLoaded = false;
    /**
     * Starts as loading, so the views built in createContent begin with only the loading view
     * shown.
     */
    protected int currentState = STATE_LOADING;

    /**
     * viewReady becomes true only at the end of createContent; visibleToUser becomes true on the
     * first visible hint and is not reset in this class.
     */
    private boolean viewReady = false;
    private boolean visibleToUser = false;

    private void initContentView() {
        contentView = createContentView(rootLayout);
        // The content view follows currentState at build time, so a state set earlier shows
        // correctly.
        contentView.setVisibility(currentState == STATE_CONTENT ? View.VISIBLE : View.GONE);
        rootLayout.addView(contentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    private void initEmptyView() {
        View view = createEmptyView();
        if (view != null) {
            // A custom view replaces the inflated default and is stored in the field, so showState
            // toggles the custom one; with null, the inflated default stays.
            rootLayout.removeView(emptyView);
            rootLayout.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            emptyView = view;
        }
        emptyView.setVisibility(currentState == STATE_EMPTY ? View.VISIBLE : View.GONE);
    }

    private void initFailedView() {
        View view = createFailedView();
        if (view != null) {
            rootLayout.removeView(failedView);
            rootLayout.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            failedView = view;
        }
        failedView.setVisibility(currentState == STATE_FAILED ? View.VISIBLE : View.GONE);
    }

    private void initLoadingView() {
        View view = createLoadingView();
        if (view != null) {
            rootLayout.removeView(loadingView);
            rootLayout.addView(view, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            loadingView = view;
        }
        loadingView.setVisibility(currentState == STATE_LOADING ? View.VISIBLE : View.GONE);
    }
    private void maybeLoadData() {
        boolean hasCacheData = hasCachedData();
        // For example, with cached data on a page not yet shown, nothing loads until
        // setUserVisibleHint(true); without cached data, loading starts as soon as the views are
        // built, visible or not.
        if (viewReady && (!hasCacheData || visibleToUser)) {
            loadData();
        }
    }

    @Override
    public final View createContent(ViewGroup vg) {
        View view = getInflater().inflate(R.layout.loadable_fragment, vg, false);
        failedView = view.findViewById(R.id.load_failed_layout);
        loadingView = view.findViewById(R.id.loading_layout);
        emptyView = view.findViewById(R.id.empty_data_layout);
        rootLayout = view.findViewById(R.id.main_layout);

        // The reload and refresh buttons share the same retry path.
        ViewUtils.setOnClick(view, R.id.btn_reload, retryListener);
        ViewUtils.setOnClick(view, R.id.btn_refresh, retryListener);
        ViewUtils.setText(view, R.id.empty_tv, getEmptyText());
        // The init calls run after the four fields are found because each one reads its field; the
        // content view is added first, so custom state views added after it draw above it.
        initContentView();
        initFailedView();
        initLoadingView();
        initEmptyView();
        // Set only after every view exists, so a loadData that calls showState finds them;
        // maybeLoadData then starts the first load.
        viewReady = true;
        maybeLoadData();
        return view;
    }

    /**
     * 创建内容视图
     */
    protected abstract View createContentView(ViewGroup parent);

    /**
     * 创建空视图，空数据时显示
     */
    protected View createEmptyView() {
        return null;
    }

    /**
     * 创建加载中视图
     */
    protected View createLoadingView() {
        return null;
    }

    /**
     * 返回空描述
     */
    protected String getEmptyText() {
        return "暂无相关数据";
    }

    /**
     * 创建加载失败报警视图
     */
    protected View createFailedView() {
        return null;
    }

    protected void loadData() {

    }
    protected int getState() {
        return currentState;
    }

    /**
     * 重新加载
     */
    protected void retryLoad() {
        // Clears the pending-reload flag before showing the loading view and fetching again.
        reloadPending = false;
        showState(STATE_LOADING);
        loadData();
    }

    /**
     * Returns the state to show without showing it: null means failure, an empty list means the
     * empty page, and anything else is set on the adapter as content.
     */
    protected final <T> int applyList(BaseListAdapter<T> adapter, PagedList<T> list) {
        if (null == list) {
            return STATE_FAILED;
        }
        if (list.size() == 0) {
            return STATE_EMPTY;
        }
        adapter.setItemsList(list);
        return STATE_CONTENT;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A false hint only goes to super and does not reset visibleToUser; every true hint after
        // the views are built calls loadData again through maybeLoadData.
        if (isVisibleToUser) {
            visibleToUser = true;
            maybeLoadData();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 切换显示的状态页面
     *
     * @param state 要显示的状态页面
     */
    protected void showState(int state) {
        currentState = state;
        // The views may still be null before createContent runs, so each is checked; currentState
        // is kept either way and used when the views are built.
        if (null != loadingView) {
            loadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        }
        if (null != contentView) {
            contentView.setVisibility(state == STATE_CONTENT ? View.VISIBLE : View.GONE);
        }
        if (null != failedView) {
            failedView.setVisibility(state == STATE_FAILED ? View.VISIBLE : View.GONE);
        }
        if (null != emptyView) {
            emptyView.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * With false, maybeLoadData loads as soon as the views are ready, without waiting for
     * visibility.
     */
    protected boolean hasCachedData() {
        return false;
    }

    protected int getStateForResponse(JSONObject response) {
        // The default maps any response to the loading state.
        return STATE_LOADING;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
