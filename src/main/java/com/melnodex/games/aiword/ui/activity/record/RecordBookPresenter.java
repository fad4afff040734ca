/*
 * Adds two server actions on a recording id to the paged loading inherited from ListPresenter.
 * Both send the params plus the id through Retrofit and count as success only when the body's
 * status code is 0. Anything else, an empty body or a network failure included, is reported to the
 * view with the same id so it can update the right row. A successful like also posts a
 * RecordBookLikeEvent, and a successful delete also lowers the user's recording count in
 * BookUserMgr.
 */
package com.melnodex.games.aiword.ui.activity.record;

import com.melnodex.games.aiword.http.ApiClient;
import com.melnodex.games.aiword.http.ApiService;
import com.melnodex.games.aiword.ui.base.ListPresenter;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.user.BookUserMgr;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import events.RecordBookLikeEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Pages of recordings, and likes and deletes on the picture-book part's server (likeRecord, delRecord). */
public class RecordBookPresenter extends ListPresenter implements RecordContract.LikePresenter {

    private final RecordContract.RecordView recordView;

    public RecordBookPresenter(RecordContract.RecordView view) {
        super(view);
        // Kept again with the RecordView type, since the parent's field only offers the
        // ListContractView methods.
        this.recordView = view;
    }

    @Override
    public void like(final long rid, String uid) {
        Map<String, Object> params = ApiClient.getParams();
        params.put("rid", rid);
        // The recording owner's uid goes as "ruid" next to the recording id.
        params.put("ruid", uid);
        ApiClient.getRetrofit().create(ApiService.class).likeRecord(params).enqueue(new Callback<ApiResult>() {
            @Override
            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                ApiResult r = response.body();
                if (r != null && r.status != null && r.status.code == 0) {
                    // The event carries the like value from the server's reply, not a locally
                    // toggled one, so other screens show what the server recorded.
                    EventBus.getDefault().post(new RecordBookLikeEvent(rid, r.like));
                    recordView.onLikeSuccess(rid);
                } else {
                    recordView.onLikeFailure(rid);
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                recordView.onLikeFailure(rid);
            }
        });
    }

    @Override
    public void delete(final long rid) {
        Map<String, Object> params = ApiClient.getParams();
        params.put("rid", rid);
        ApiClient.getRetrofit().create(ApiService.class).delRecord(params).enqueue(new Callback<ApiResult>() {
            @Override
            public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
                ApiResult r = response.body();
                if (r != null && r.status != null && r.status.code == 0) {
                    // The count is lowered before onDeleteSuccess, so the view already sees the
                    // new count when it reacts.
                    BookUserMgr.getIns().removeOneRecordBook();
                    recordView.onDeleteSuccess(rid);
                } else {
                    recordView.onDeleteFailed(rid);
                }
            }

            @Override
            public void onFailure(Call<ApiResult> call, Throwable t) {
                recordView.onDeleteFailed(rid);
            }
        });
    }
}
