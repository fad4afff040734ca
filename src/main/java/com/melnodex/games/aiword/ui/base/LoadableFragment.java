/*
 * List fragment built on BaseViewFragment, with view_recycle_view as its content.
 * onActivityCreated finds the EasyRecyclerView, creates the presenter, reads the arguments, and
 * either loads now or waits for setUserVisibleHint; loaded makes sure that first load happens
 * once. Load-more and retry both go through loadData, which calls presenter.load(false), while a
 * pull to refresh calls load(true). requestPage builds each page call, and onLoadError decides how
 * a failure is shown.
 */
package com.melnodex.games.aiword.ui.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melnodex.games.aiword.R;
import com.melnodex.child.story.ui.view.easyrecyclerview.EasyRecyclerView;
import com.melnodex.games.aiword.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melnodex.games.aiword.http.ApiClient;
import com.melnodex.games.aiword.http.ApiService;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class LoadableFragment extends BaseViewFragment implements RecyclerArrayAdapter.OnLoadMoreListener, RecyclerArrayAdapter.OnErrorListener, ListContract.ListContractView {
    private RecyclerArrayAdapter adapter;
    protected ListContract.BasePresenter presenter;
    protected EasyRecyclerView recyclerView;
    protected String rootId;
    protected boolean autoLoad = true;
    /**
     * Set once the first load has started, so a later visible hint does not load again.
     */
    protected boolean loaded;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.view_recycle_view, container, false);
    }

    protected ListContract.BasePresenter createPresenter() {
        return new ListPresenter(this);
    }

    public boolean isRefreshEnabled() {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView = getView().findViewById(R.id.rv_list);
        presenter = createPresenter();
        Bundle arguments = getArguments();
        if (arguments != null) {
            // If arguments exist but have no is_delay key, delayLoad becomes true. If there are no
            // arguments at all, the field's own default of true is kept.
            rootId = arguments.getString("root_id");
            delayLoad = arguments.getBoolean("is_delay", true);
        }
        // a page not in a pager (getUserVisibleHint stays true) is shown at once, so it loads now
        if ((!isDelayLoad() && isAutoLoadEnabled()) || getUserVisibleHint()) {
            loadData();
            loaded = true;
        }
        if (isRefreshEnabled()) {
            recyclerView.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    presenter.load(true);
                }
            });
        }

    }

    protected void loadData() {
        presenter.load(false);
    }

    @Override
    public void onLoadStarted() {
    }

    protected boolean delayLoad = true;

    /** Whether the next page loads as the list reaches its end. */
    protected boolean supportsLoadMore() {
        return true;
    }

    /** Whether the first page loads as the screen is made even while not shown (else when shown). */
    protected boolean isAutoLoadEnabled() {
        return true;
    }

    protected ListContract.BasePresenter getPresenter() {
        return presenter;
    }

    protected boolean isDelayLoad() {
        return delayLoad;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // presenter is null until onActivityCreated, so a hint that arrives earlier is ignored.
        // onActivityCreated's getUserVisibleHint check then starts the load instead.
        if (isVisibleToUser && isDelayLoad() && presenter != null && !loaded) {
            showLoading();
            loadData();
            loaded = true;
        }
    }

    protected void setupAdapter(RecyclerArrayAdapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
        // Only when load-more is supported does reaching the end of the list call onLoadMore.
        if (supportsLoadMore()) adapter.setOnLoadMoreListener(this);
        adapter.setOnErrorListener(this);
        adapter.setNoMoreView(R.layout.view_book_nomore);
    }

    @Override
    public void onDataSetChanged() {
        // Lets load-more run again after pauseMore stopped it on a failed page.
        if (adapter != null)
            adapter.resumeMore();
    }

    @Override
    protected void onRetry() {
        hideErrorView();
        loadData();
    }

    @Override
    public void onLoadMore() {
        loadData();
    }

    @Override
    public void onDataLoaded(String json, boolean isRefresh) {

    }

    @Override
    public Call<ResponseBody> requestPage(int pn, int pc, boolean isRefresh) {
        Map params = ApiClient.getCommonParams();
        if (isRefresh) {
            // A refresh always asks for page 0, whatever pn the caller passed.
            params.put("pn", 0);
        } else {
            params.put("pn", pn);
        }
        params.put("pc", pc);
        Call<ResponseBody> call = ApiClient.getRetrofit().create(ApiService.class).getList(params);
        return call;

    }

    @Override
    public void onLoadError(int pn, boolean isRefresh) {
        if (!isRefresh) {
            // If page 0 fails there is nothing to show, so the full error overlay appears and
            // tapping it runs onRetry. If a later page fails, the loaded rows are kept and
            // load-more is paused instead. A failed refresh only stops the refresh spinner.
            if (pn == 0) {
                showErrorView();
            } else {
                adapter.pauseMore();
            }
        } else {
            recyclerView.setRefreshing(false);
        }
    }

    @Override
    public void onLoadFinished() {

    }

}
