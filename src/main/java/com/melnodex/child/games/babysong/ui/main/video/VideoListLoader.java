/*
 * Loads pages of search results for one album id and passes each JSON response to a PageContract
 * view, keeping the next page index itself. loadPage sends a cacheable request, and both its
 * success listener and its remote listener route to appendPage. appendPage hides the loading view,
 * hands over the data and advances pageIndex. Errors hide the loading view and report the current
 * index without advancing it.
 */
package com.melnodex.child.games.babysong.ui.main.video;

import com.melnodex.child.games.babysong.ui.base.PageContract;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;

import org.json.JSONObject;

public class VideoListLoader  implements PageContract.PageLoader {
    private PageContract.PageView view;
    private String albumId;
    private int pageIndex = 0;
    private int pageSize = 30;

    public VideoListLoader(PageContract.PageView view,String albumId) {
        this.view = view;
        this.albumId = albumId;
    }

    /**
     * A refresh has just fetched page 0, so the next request is page 1.
     */
    private void appendPage(JSONObject response, boolean refresh){
        view.hideLoadingView();
        view.onLoadSuccess(response, refresh);
        pageIndex = refresh ? 1 : pageIndex + 1;
    }

    @Override
    public void loadPage(int pageIndexRequired, boolean refresh) {
        // The page sent comes from the loader's own counter: a refresh asks for page 0, otherwise
        // the stored pageIndex is sent. For example, a refresh leaves it at 1, the next call asks
        // for 1 and leaves it at 2, and the call after that asks for 2.
        RequestParams listParam = ServerApi.searchWithMethod(
                albumId, 0, refresh ? 0 : pageIndex, 15);
        JsonRequestFactory.createJsonObjectRequest().enqueueCacheable(listParam,
                new NetworkCallbacks.EmptyResultListener<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject t) {
                        appendPage(t, refresh);
                    }
                }, true, new NetworkCallbacks.RemoteListener<JSONObject>() {

                    @Override
                    public void onRemoteEmpty() {

                    }

                    @Override
                    public void onRemote(JSONObject remoteData) {
                        appendPage(remoteData, refresh);
                    }
                }, new NetworkCallbacks.ErrorListener() {
                    @Override
                    public void onError(HttpResult result) {
                        // pageIndex is not advanced, so the next non-refresh call asks for the
                        // same page again.
                        view.hideLoadingView();
                        view.onLoadError(pageIndex, false);
                    }
                });

    }
}
