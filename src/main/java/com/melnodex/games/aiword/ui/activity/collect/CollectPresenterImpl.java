/*
 * Requests a library tab's collections in a single call of up to 100 items from page 0 and hands
 * the parsed list to the view. Every request ends with either onCollectsLoaded or showError,
 * followed by onLoadFinished, so the view can stop its spinner in one place.
 */
package com.melnodex.games.aiword.ui.activity.collect;

import com.melnodex.games.aiword.http.ApiClient;
import com.melnodex.games.aiword.http.ApiService;
import com.melnodex.games.aiword.ui.model.BaseListModel;
import com.melnodex.games.aiword.ui.model.BookCollect;
import com.melnodex.games.aiword.utils.JsonUtils2;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Loads a tab's collections from the picture-book part's server (getCollectBooks). */
public class CollectPresenterImpl implements CollectContract.CollectPresenter {

    private final CollectContract.CollectView view;

    public CollectPresenterImpl(CollectContract.CollectView view) {
        this.view = view;
    }

    @Override
    public void requestCollects(int typeId) {
        // The common params get the tab id, page 0 and size 100; no further pages are ever
        // requested, so a tab shows at most 100 collections.
        Map<String, Object> params = ApiClient.getCommonParams();
        params.put("id", typeId);
        params.put("pn", 0);
        params.put("pc", 100);
        ApiClient.getRetrofit().create(ApiService.class).getCollectBooks(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body, unreadable text or a failed parse throws here and becomes
                    // showError, so onCollectsLoaded only runs after JsonUtils2.parseList has
                    // returned.
                    BaseListModel<BookCollect> model = JsonUtils2.parseList(response.body().string(), BookCollect.class);
                    view.onCollectsLoaded(model.list);
                } catch (Exception e) {
                    view.showError();
                }
                // Placed outside the try so it runs after both success and error.
                view.onLoadFinished();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                view.showError();
                view.onLoadFinished();
            }
        });
    }
}
