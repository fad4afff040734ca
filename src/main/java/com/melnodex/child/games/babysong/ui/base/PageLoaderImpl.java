/*
 * Fetches category list pages through a cacheable JSON request, keeps its own page counter and
 * reports to its PageView. Successes from either the cached or the remote callback go through
 * handleResponse; errors hide the loading view and report the counter.
 */
package com.melnodex.child.games.babysong.ui.base;

import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;

import org.json.JSONObject;

public class PageLoaderImpl implements PageContract.PageLoader {

    /**
     * Next page to fetch. Normal loads request it and advance it by one on success, while a
     * refresh requests page 0 and sets it to 1; for example, two normal loads fetch pages 0 and 1
     * and leave it at 2.
     */
    private int page = 0;
    private int pageSize = 30;

    private PageContract.PageView view;

    public PageLoaderImpl(PageContract.PageView view) {
        this.view = view;
    }

    private void handleResponse(JSONObject json, final boolean refresh) {
        view.hideLoadingView();
        view.onLoadSuccess(json, refresh);
        if (refresh) {
            page = 1;
        } else {
            page++;
        }
    }

    @Override
    public void loadPage(int catId, final boolean refresh) {
        // The loading view shows only for the first normal load.
        if (page == 0 && !refresh) {
            view.showLoadingView();
        }

        RequestParams params = ServerApi.getCategoryList(catId, refresh ? 0 : page, pageSize);
        JsonRequestFactory.createJsonObjectRequest().enqueueCacheable(params, new NetworkCallbacks.EmptyResultListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                handleResponse(json, refresh);
            }
        }, true, new NetworkCallbacks.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteEmpty() {
            }

            @Override
            public void onRemote(JSONObject json) {
                handleResponse(json, refresh);
            }
        }, new NetworkCallbacks.ErrorListener() {
            @Override
            public void onError(HttpResult result) {
                view.hideLoadingView();
                view.onLoadError(page, refresh);
            }
        });
    }
}
