/*
 * Pairs a presenter that loads album pages by index, optionally as a refresh, with a view that
 * receives page counts and batches of albums.
 */
package com.melnodex.child.games.babysong.ui.main.video;

import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.base.BaseView;

import java.util.List;

public class VideoListContract {
    public interface VideoListPresenter {
        void loadPage(int pageIndex, boolean refresh);
    }

    public interface VideoListView extends BaseView {
        void setPageCount(int totalPage);

        void showAlbums(List<VideoAlbum> bookList, List<VideoAlbum> recommendList, boolean hasMore, boolean isRefresh);
    }
}
