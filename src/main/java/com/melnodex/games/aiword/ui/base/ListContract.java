package com.melnodex.games.aiword.ui.base;

import okhttp3.ResponseBody;
import retrofit2.Call;

/** A paged list from the picture-book part's server: the screen asks for pages, the presenter loads them. */
public class ListContract {

    public interface ListContractView {
        void onLoadStarted();

        /** The request of page pn (pc items), or page 0 when refreshing. */
        Call<ResponseBody> requestPage(int pn, int pc, boolean isRefresh);

        /**
         * Gets the page's raw JSON. It is called after showContent and before onDataSetChanged.
         */
        void onDataLoaded(String json, boolean isRefresh);

        void onDataSetChanged();

        /**
         * pn is the page that failed. It is asked for again on the next load.
         */
        void onLoadError(int pn, boolean isRefresh);

        void onLoadFinished();

        void showContent();
    }

    public interface BasePresenter {
        /** Loads the next page, or the first page again when refresh. */
        void load(boolean refresh);
    }
}
