/*
 * Loads a paged category album list for a VideoListView and passes each page to showAlbums,
 * keeping the next page index in offset. A refresh asks for page 0, each success moves offset
 * forward, and a failure reports the current offset back to the view.
 */
package com.melnodex.child.games.babysong.ui.main.video;

import com.melnodex.child.games.babysong.model.BaseModel;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.utils.JsonUtils;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;

import org.json.JSONObject;

public class VideoAlbumPresenter implements VideoListContract.VideoListPresenter{

    private VideoListContract.VideoListView view;
    /**
     * Index of the next page to request; 0 also means nothing has loaded yet, which is the only
     * case that shows the loading view.
     */
    private int offset = 0;
    private int pageSize = 30;

    public VideoAlbumPresenter(VideoListContract.VideoListView view) {
        this.view = view;
    }

    @Override
    public void loadPage(int type, boolean refresh) {
        if (offset == 0){
            view.showLoadingView();
        }
        // A refresh requests page 0; its answer sets offset to 1, so the next plain load asks for
        // page 1.
        RequestParams params = ServerApi.getCategoryList(type, refresh ? 0 : offset, pageSize);
        // The ordinary success listener and the remote listener both parse, display and advance
        // offset in the same way; an empty remote result does nothing.
        JsonRequestFactory.createJsonObjectRequest().enqueueCacheable(params, new NetworkCallbacks.EmptyResultListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                view.hideLoadingView();
                BaseModel<Object, VideoAlbum> baseModel = JsonUtils.parseBaseModel(response.toString(),VideoAlbum.class);
                view.showAlbums(null, baseModel.list.data, refresh, baseModel.list.hasmore);

                // Outside a refresh, offset steps by one page, so 2 becomes 3.
                offset = refresh ? 1 : offset + 1;
            }
        },true,new NetworkCallbacks.RemoteListener<JSONObject>(){
                    @Override
                    public void onRemote(JSONObject response) {
                        view.hideLoadingView();
                        BaseModel<Object, VideoAlbum> baseModel = JsonUtils.parseBaseModel(response.toString(),VideoAlbum.class);
                        view.showAlbums(null, baseModel.list.data, refresh, baseModel.list.hasmore);

                        offset = refresh ? 1 : offset + 1;
                    }

                    @Override
                    public void onRemoteEmpty() {

                    }
                },(NetworkCallbacks.ErrorListener)(HttpResult error) -> {
                    // On error the loading view is hidden and the view is given the current
                    // offset, which the failed request leaves unchanged.
                    view.hideLoadingView();
                    view.setPageCount(offset);
                });
    }
}
