/*
 * Keeps pn as the next page to ask for: refresh resets it to 0, and it moves to page + 1 only
 * after a successful reply, so a failed page is asked for again next time. The view builds each
 * call itself in requestPage; a null call skips the load without changing any state. Each request
 * that is sent ends in onLoadFinished, after either showContent, onDataLoaded and onDataSetChanged
 * in that order, or onLoadError.
 */
package com.melnodex.games.aiword.ui.base;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads a ListContractView's pages one after another (PAGE_COUNT items each); a page whose
 * status has hasmore false is the last. One request at a time.
 */
public class ListPresenter implements ListContract.BasePresenter {

    public static final int PAGE_COUNT = 20;

    protected final ListContract.ListContractView view;
    private int pn = 0;
    private boolean loading;
    private boolean hasMore = true;

    public ListPresenter(ListContract.ListContractView view) {
        this.view = view;
    }

    @Override
    public void load(final boolean refresh) {
        // Drops calls while one is in flight; refresh ignores hasMore, so pulling to refresh still
        // works after the last page.
        if (loading || (!refresh && !hasMore)) {
            return;
        }
        if (refresh) {
            pn = 0;
        }
        // The requested page is captured, so the callbacks report and advance from the page this
        // request asked for.
        final int page = pn;
        Call<ResponseBody> call = view.requestPage(page, PAGE_COUNT, refresh);
        if (call == null) {
            return;
        }
        // Set only once a call exists, so a null call can never leave loading stuck at true.
        loading = true;
        view.onLoadStarted();
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Cleared before any view callback, so a callback may start the next load.
                loading = false;
                try {
                    String json = response.body().string();
                    JSONObject status = JSON.parseObject(json).getJSONObject("status");
                    // A status with a nonzero code is thrown and ends in onLoadError; a reply
                    // without any status object counts as a success.
                    if (status != null && status.getIntValue("code") != 0) {
                        throw new IllegalStateException(status.getString("msg"));
                    }
                    // A missing status makes hasMore false, which stops later non-refresh loads.
                    // For example, page 2 arriving with hasmore true sets pn to 3.
                    hasMore = status != null && status.getBooleanValue("hasmore");
                    pn = page + 1;
                    view.showContent();
                    view.onDataLoaded(json, refresh);
                    view.onDataSetChanged();
                } catch (Exception e) {
                    view.onLoadError(page, refresh);
                }
                view.onLoadFinished();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                loading = false;
                view.onLoadError(page, refresh);
                view.onLoadFinished();
            }
        });
    }
}
