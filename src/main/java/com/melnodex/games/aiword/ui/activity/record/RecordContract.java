package com.melnodex.games.aiword.ui.activity.record;

import com.melnodex.games.aiword.ui.base.ListContract;

/** Lists of recordings (works walls, my recordings): paging, likes, deleting, playback progress. */
public class RecordContract {

    public interface RecordView extends ListContract.ListContractView {
        /**
         * Every callback defaults to doing nothing, so a list screen implements only what it
         * shows.
         */
        default void onProgressChanged(long progress) {
        }

        default void onTimeChanged(long time) {
        }

        default void onLikeSuccess(long rid) {
        }

        default void onLikeFailure(long rid) {
        }

        default void onDeleteSuccess(long rid) {
        }

        default void onDeleteFailed(long rid) {
        }
    }

    public interface LikePresenter extends ListContract.BasePresenter {
        /** Likes recording rid of user uid. */
        void like(long rid, String uid);

        void delete(long rid);
    }
}
