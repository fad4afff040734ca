/*
 * Base fragment that wraps a subclass's content view in one container together with loading,
 * failed and empty views, and shows exactly one of them for the current state code.
 * createContentView builds this layout once, swaps in any custom state views the subclass returns,
 * and then may start the first load through onLoadData. Loading can be deferred until the fragment
 * is visible to the user. The retry buttons reset the state to loading and load again.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.ui.utils.ViewUtils;

import org.json.JSONObject;

/**
 * 支持加载状态显示的基类，加载成功后才显示内容，否则显示相应的状态文案，包括loading、加载失败、无数据 It displays different state
 * when Fragment is in different state When it's in Loading status, no data
 * loaded yet, only a loading image is displayed. When it's in failed status,
 * data loading failed and a retry image is displayed. When it's in empty
 * status, it means there is no data to display and a empty mark is displayed.
 */
public abstract class DuoLoadableFrg extends BaseTitleFrg {

    /**
     * State codes used by setState, bindList and the view setup; each maps to one visible view,
     * and STATE_IDLE shows none of the four.
     */
    protected static final String CONTENT_VIEW_ID_KEY = "content_view_id";
    protected static final int STATE_IDLE = 0;
    protected static final int STATE_LOADING = 1;
    protected static final int STATE_CONTENT = 2;
    protected static final int STATE_FAILED = 3;
    protected static final int STATE_EMPTY = 4;
    private View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            retry();
        }

    };
    private RelativeLayout containerLayout = null;
    private View contentView = null;
    private View failedView = null;
    private View loadingView = null;
    private View emptyView = null;

    protected boolean refreshing = false;
    protected boolean hasLoaded = false;
    protected int state = STATE_LOADING;
    private boolean viewReady = false;
    // 界面是否可见
    private boolean visibleToUser = false;

    @Override
    public final View createContentView(ViewGroup container) {
        View view = getInflater().inflate(R.layout.loadable_fragment, container, false);
        failedView = view.findViewById(R.id.load_failed_layout);
        loadingView = view.findViewById(R.id.loading_layout);
        emptyView = view.findViewById(R.id.empty_data_layout);
        containerLayout = view.findViewById(R.id.main_layout);
        ViewUtils.setOnClick(view, R.id.btn_reload, retryListener);
        ViewUtils.setOnClick(view, R.id.btn_refresh, retryListener);
        // The empty view's text comes from getEmptyText(), so a subclass can change the wording
        // without a custom empty view.
        ViewUtils.setText(view, R.id.empty_tv, getEmptyText());
        addContentView3();
        addFailedView();
        addLoadingView();
        addEmptyView();
        viewReady = true;
        loadIfVisible();
        return view;
    }

    protected View createEmptyView() {
        return null;
    }

    protected String getEmptyText() {
        return "暂无相关数据";
    }

    protected View createFailedView() {
        return null;
    }

    protected View createLoadingView() {
        return null;
    }

    protected abstract View createContentView3(ViewGroup container);

    protected void retry() {
        refreshing = false;
        this.setState(STATE_LOADING);
        onLoadData();
    }

    /**
     * Turns a list into a state code: null gives STATE_FAILED, an empty list gives STATE_EMPTY,
     * and only a non-empty list reaches the adapter and gives STATE_CONTENT.
     */
    protected final <T> int bindList(BaseListAdapter<T> adapter, PagedList<T> list) {
        if (list == null) {
            return STATE_FAILED;
        }
        if (list.size() == 0) {
            return STATE_EMPTY;
        }
        adapter.setItems(list);
        return STATE_CONTENT;
    }

    /**
     * Records the code and shows the matching view; views not yet created are skipped, and the
     * add*View methods apply the stored state once they exist.
     */
    protected void setState(int status) {
        this.state = status;
        if (loadingView != null) {
            loadingView.setVisibility(status == STATE_LOADING ? View.VISIBLE : View.GONE);
        }
        if (contentView != null) {
            contentView.setVisibility(status == STATE_CONTENT ? View.VISIBLE : View.GONE);
        }
        if (failedView != null) {
            failedView.setVisibility(status == STATE_FAILED ? View.VISIBLE : View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(status == STATE_EMPTY ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // 如果可见，则加载数据
        if (isVisibleToUser) {
            visibleToUser = true;
            loadIfVisible();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    protected void onLoadData() {

    }

    protected int parseStatus(JSONObject jsonObject) {
        return STATE_LOADING;
    }

    protected int getState() {
        return state;
    }

    protected boolean isLoadOnVisible() {
        return false;
    }

    /**
     * Loads when the views exist and, if lazy loading is on, the fragment has been shown. Both
     * createContentView and setUserVisibleHint call this, so whichever comes last triggers the
     * load.
     */
    private void loadIfVisible() {
        boolean loadOnVisible = isLoadOnVisible();
        // 如果布局未创建或者开启了可见时才加载而界面不可见，则不加载数据
        if (!viewReady || (loadOnVisible && !visibleToUser)) {
            return;
        }
        onLoadData();
    }

    private void addContentView3() {
        // The subclass must return a non-null view here, since its visibility is set right away.
        contentView = createContentView3(containerLayout);
        contentView.setVisibility(state == STATE_CONTENT ? View.VISIBLE : View.GONE);
        containerLayout.addView(contentView, new RelativeLayout.LayoutParams(-1, -1));
    }

    private void addFailedView() {
        // A custom view replaces the layout's default failed view in the container; with null the
        // default is kept.
        View view = createFailedView();
        if (view != null) {
            containerLayout.removeView(failedView);
            containerLayout.addView(view, new RelativeLayout.LayoutParams(-1, -1));
            failedView = view;
        }
        failedView.setVisibility(state == STATE_FAILED ? View.VISIBLE : View.GONE);
    }

    private void addLoadingView() {
        View view = createLoadingView();
        if (view != null) {
            containerLayout.removeView(loadingView);
            containerLayout.addView(view, new RelativeLayout.LayoutParams(-1, -1));
            loadingView = view;
        }
        loadingView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
    }

    private void addEmptyView() {
        View view = createEmptyView();
        if (view != null) {
            containerLayout.removeView(emptyView);
            containerLayout.addView(view, new RelativeLayout.LayoutParams(-1, -1));
            emptyView = view;
        }
        emptyView.setVisibility(state == STATE_EMPTY ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
