/*
 * Shows the user's reading history using BookListFragment's paged list. Known-word filtering is
 * switched off, pages come from the user-scoped read-history endpoint with type "get", and after
 * each load the adapter is told to show times.
 */
package com.melnodex.games.aiword.ui.activity.history;

import android.os.Bundle;

import com.melnodex.games.aiword.http.ApiClient;
import com.melnodex.games.aiword.http.ApiService;
import com.melnodex.games.aiword.ui.activity.main.BookListFragment;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class BookHistoryFragment extends BookListFragment {
    @Override
    protected boolean isFilterEnabled() {
        return false;
    }

    @Override
    public void onDataLoaded(String json, boolean refresh) {
        super.onDataLoaded(json, refresh);
        if (this.adapter != null) {
            // The adapter is only created inside super.onDataLoaded on the first load, so the flag
            // is set after that call and applied again on every later load.
            this.adapter.setShowTime(true);
        }
    }

    @Override
    public Call<ResponseBody> requestPage(int pn, int pc, boolean refresh) {
        Map<String, Object> params = ApiClient.getCommonParams();
        // A refresh always asks for page 0, whatever pn is.
        params.put("pn", refresh ? 0 : pn);
        params.put("pc", pc);
        params.put("type", "get");
        return ApiClient.getUserRetrofit().create(ApiService.class).getReadHistory(params);
    }

    /**
     * The Bundle is empty but must exist, because BookListFragment.onActivityCreated reads it. As
     * a result typeId is null and forCollect and forMain are both false.
     */
    public static BookHistoryFragment newHistoryInstance() {
        Bundle args = new Bundle();
        BookHistoryFragment fragment = new BookHistoryFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
