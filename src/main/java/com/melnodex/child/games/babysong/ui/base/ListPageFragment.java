/*
 * Drives a paged list inside the state-view fragment. A PageLoader from createPageLoader fetches
 * category pages for rootId and calls back onLoadSuccess and onLoadError. onActivityCreated reads
 * root_id, is_delay and pathid from the arguments, then either loads at once or leaves the first
 * load to setUserVisibleHint; the loaded flag keeps that first load from being issued twice. An
 * adapter passed to bindAdapter routes load-more to reloadPage and error-footer clicks to
 * resumeMore, and an EventBus ErrorAck triggers a refresh.
 */
package com.melnodex.child.games.babysong.ui.base;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.messagemgr.events.AckEvents;
import com.melnodex.child.story.ui.view.easyrecyclerview.EasyRecyclerView;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.RecyclerArrayAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 分页加载的列表页面基类。
 */
public class ListPageFragment extends BaseStateFragment implements RecyclerArrayAdapter.OnMoreListener,
        RecyclerArrayAdapter.OnErrorListener, PageContract.PageView {

    protected EasyRecyclerView recyclerView;

    protected int rootId;
    /**
     * Falls back to rootId as text when the pathid argument is empty; for example, root_id 12
     * gives "12".
     */
    protected String pathId = "";
    protected boolean delayLoad = true;
    /**
     * Set as soon as a first load is requested, before it finishes; it gates both first-load paths
     * and onGradeChanged.
     */
    protected boolean loaded;
    protected PageContract.PageLoader pageLoader;

    protected boolean autoLoad = true;

    /**
     * Set only through bindAdapter; onLoadError and onErrorClick act on it.
     */
    private RecyclerArrayAdapter adapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks up the list in the view already built by createContentView, so it must run after
        // onCreateView.
        recyclerView = getView().findViewById(R.id.rv_list);
        pageLoader = createPageLoader();
        final Bundle args = getArguments();
        if (args != null) {
            rootId = args.getInt("root_id");
            delayLoad = args.getBoolean("is_delay", true);
            String id = args.getString("pathid");
            if (!TextUtils.isEmpty(id)) {
                pathId = id;
            } else {
                pathId = "" + rootId;
            }
        }
        // Loads at once when not delayed or already visible; otherwise the first load waits for setUserVisibleHint
        // to report the page as visible.
        if (!shouldDelayLoad() || (!loaded && getUserVisibleHint())) {
            pageLoader.loadPage(rootId, false);
            loaded = true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onLoadSuccess(JSONObject json, boolean isRefresh) {

    }

    @Override
    public void onLoadError(int page, boolean refresh) {
        // Refresh failures are ignored. Page 0 means nothing has loaded, so the full error view is
        // shown; for a later page the adapter's load-more is paused, and its error click comes
        // back through onErrorClick to resume it.
        if (!refresh) {
            if (page == 0) {
                showErrorView();
            } else {
                adapter.pauseMore();
            }
        }
    }

    @Override
    protected void onErrorRetry() {
        hideErrorView();
        // A non-refresh load, so the loader asks again for the page it has not yet fetched.
        reloadPage();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.view_recycle_view, container, false);
    }


    /**
     * 绑定列表对应的 adapter
     *
     * @param adapter
     */
    protected void bindAdapter(RecyclerArrayAdapter adapter) {
        this.adapter = adapter;
        adapter.setOnMoreListener(this);
        adapter.setOnErrorListener(this);
    }

    @Override
    public void onLoadMore() {
        // reloadPage passes refresh false, so PageLoaderImpl requests its own next page number
        // rather than page 0.
        reloadPage();
    }

    @Override
    public void onErrorClick() {
        if (null != adapter) {
            adapter.resumeMore();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers only while onStart has run and unregisters in onDestroy, so grade-change events are
        // handled only in that window.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGradeChanged(AckEvents.ErrorAck ack) {
        // Refreshes only after a first load was requested; refresh true asks for page 0.
        if (shouldReloadOnGradeChange() && pageLoader != null && loaded) {
            hideErrorView();
            hideEmptyView();
            pageLoader.loadPage(rootId, true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // pageLoader is null until onActivityCreated, so a hint that arrives earlier is ignored
        // here and picked up there through getUserVisibleHint.
        if (isVisibleToUser && shouldDelayLoad() && pageLoader != null && !loaded) {
            showLoadingView();
            // Waits 220 ms when useDelayOnShow is true; with 0 the load is still posted to the
            // calling thread's looper rather than run inline.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageLoader.loadPage(rootId, false);
                }
            }, useDelayOnShow() ? 220 : 0);
            // Set before the posted load runs, so another visible hint within the delay cannot
            // queue a second load.
            loaded = true;
        }
    }

    @Override
    public void onErrorShow() {

    }

    protected void setContentPadding(int left, int top, int right, int bottom) {
        // Pads the root returned by onCreateView, so the view must already exist.
        getView().setPadding(left, top, right, bottom);
    }

    protected PageContract.PageLoader createPageLoader() {
        return new PageLoaderImpl(this);
    }

    protected void reloadPage() {
        pageLoader.loadPage(rootId, false);
    }

    protected boolean shouldDelayLoad() {
        return delayLoad;
    }

    protected boolean useDelayOnShow() {
        return false;
    }

    protected boolean shouldReloadOnGradeChange() {
        return true;
    }

}
