package com.melnodex.games.aiword.ui.activity.collect;

import com.melnodex.games.aiword.ui.model.BookCollect;

import java.util.List;

/** The collections (sets of picture books) of a library tab. */
public class CollectContract {

    public interface CollectView {
        void onCollectsLoaded(List<BookCollect> collects);

        /**
         * Called once after every request, following either onCollectsLoaded or showError.
         */
        void onLoadFinished();

        void showError();
    }

    public interface CollectPresenter {
        /** Loads the collections of library tab typeId. */
        void requestCollects(int typeId);
    }
}
