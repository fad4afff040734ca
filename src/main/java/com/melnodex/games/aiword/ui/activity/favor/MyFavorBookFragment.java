/*
 * Lists favorite books with load-more turned off, and whenever the screen resumes it prunes
 * entries whose favor flag was cleared.
 */
package com.melnodex.games.aiword.ui.activity.favor;

import android.os.Bundle;

import com.melnodex.games.aiword.http.ApiClient;
import com.melnodex.games.aiword.http.ApiService;
import com.melnodex.games.aiword.ui.activity.main.BookListFragment;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class MyFavorBookFragment extends BookListFragment {

    public static MyFavorBookFragment newInstance3(){
        Bundle args = new Bundle();
        MyFavorBookFragment fragment = new MyFavorBookFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean supportsLoadMore(){
        return false;
    }

    /**
     * The offset sent is the number of books already held rather than currentPage, so a first
     * request (books null or empty) starts at 0; pc carries the page size.
     */
    @Override
    public Call<ResponseBody> requestPage(int currentPage, int pageSize, boolean forMain) {
        Map<String,Object> params = ApiClient.createParams();
        params.put("begin", books == null ? 0 : books.size());
        params.put("pc", pageSize);
        return ApiClient.getRetrofit().create(ApiService.class).getFavorBooks(params);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // drop books that were unfavored while this screen was in the background
            for (int i = 0; i < books.size(); i++) {
                // Example: with favor flags [true, false, false], index 1 is removed and i steps
                // back, so the item shifted into index 1 is checked too, and one book remains;
                // list and adapter are changed in step.
                if (!books.get(i).favor) {
                    books.remove(i);
                    adapter.remove(i);
                    i--;
                }
            }
            if (books.size() == 0){
                showEmpty();
            }
        }
    }
}
