/*
 * Lists one user's content in two groups, both filled from ServerApi.getUserHomeList: songList
 * from the reply's "albumlist" and albumList from its "list". parseResponse appends each page to
 * these lists, and bindLists hands both to UserContentAdapter as groups and sets the footer
 * through showState. The footer holds first-loading, loading-more, load-failed and empty layouts;
 * UserSongActionListener handles item actions and DeleteCallback removes deleted items and calls
 * bindLists again.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.ObjectPagedParser;
import com.melnodex.child.story.ui.adapter.HeaderFooterAdapter;
import com.melnodex.child.story.ui.adapter.user.UserContentAdapter;
import com.melnodex.child.story.ui.controller.PlayStateListener;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.melnodex.core.utils.JsonUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.melnodex.child.story.data.Callbacks.ResultCallback;

public class UserSongListFragment extends BaseUserListFragment {
    final static protected int PAGE_SIZE = 5;
    /**
     * Copied into the name of every item parsed from "list".
     */
    private String title = "";
    PagedList<CommonBean> albumList = new PagedList<>(); //儿歌
    PagedList<CommonBean> songList = new PagedList<>(); //专辑
    /**
     * Built in createAdapter; UserSongActionListener sets it as a bean's mediaSource before a
     * download.
     */
    PlayStateListener playController = null;
    private View footerView = null;
    /**
     * Parts of footerView found in createAdapter; they stay null until then, which is why
     * showState checks each one.
     */
    private View firstLoadingView = null, emptyView = null, loadFailedView = null, loadingView = null;

    public static UserSongListFragment newInstance(String title) {
        UserSongListFragment fragment = new UserSongListFragment();
        fragment.title = title;
        return fragment;
    }

    /**
     * Returns STATE_CONTENT once data is bound. An empty reply only ends paging and shows the empty footer
     * (state 4) when nothing is shown yet; otherwise the current state is kept.
     */
    @Override
    protected int parseResponse(JSONObject responseObject, boolean refresh) {
        if (responseObject == null) {
            return getState();
        }
        PagedList<CommonBean> tmpSongs = null;
        if (responseObject.has("albumlist")) {
            tmpSongs = new ObjectPagedParser<CommonBean>().parseList(responseObject, "albumlist", CommonBeanParser.getInstance(), null, null);
        }
        PagedList<CommonBean> tmpAlbums = null;
        if (responseObject.has("list")) {
            // Each item is checked for favorite and download state and gets the fragment's title
            // as name and sourceId as createTime.
            tmpAlbums = new ObjectPagedParser<CommonBean>().parseList(responseObject, "list", CommonBeanParser.getInstance(), null, new ResultCallback<CommonBean>() {

                @Override
                public CommonBean onResult(CommonBean entity, Object param) {
                    StoryLocalManager.getInstance().isFavorite(entity);
                    StoryLocalManager.getInstance().checkDownloaded(entity);
                    entity.name = title;
                    entity.createTime = sourceId;
                    return entity;
                }
            });
        }
        // Only hasmore equal to 1 allows more pages; a missing key counts as 0.
        boolean hasMore = (JsonUtils2.getInt(responseObject, "hasmore", 0) == 1);

        // e.g. both arrays empty on the first page shows the empty footer, stops paging and
        // returns STATE_CONTENT; on a later page the shown items and state are kept.
        if ((tmpSongs == null || tmpSongs.size() == 0) && (tmpAlbums == null || tmpAlbums.size() == 0)) {
            if (null == adapter || adapter.isEmpty()) {
                showState(4);
                this.hasMore = false;
                return STATE_CONTENT;
            }
            return getState();
        } else {
            // Appends to the lists already held and rebinds both groups, so the adapter gets every
            // page loaded so far.
            songList.appendList(tmpSongs);
            albumList.appendList(tmpAlbums);
            bindLists(hasMore);
        }
        return STATE_CONTENT;
    }

    @Override
    public void resetData() {
        // Both held lists are emptied too, or the next bindLists would show the previous user's
        // items.
        songList.reset();
        albumList.reset();
        if (adapter != null)
            adapter.clearItems();
        pageIndex = 0;
        if (null != adapter && !adapter.hasFooterView()) {
            adapter.setFooterView(footerView);
        }
        hasMore = true;
        if (recyclerView != null) {
            recyclerView.scrollTo(0, 0);
        }
    }

    @Override
    protected HeaderFooterAdapter createAdapter(DuoRecycleView recycleView) {
        adapter = new UserContentAdapter(getHostActivity(), false);
        // Uses the recyclerView field, which createContentView assigns before it calls
        // createAdapter.
        footerView = getInflater().inflate(R.layout.view_user_song_footer, recyclerView, false);
        loadFailedView = footerView.findViewById(R.id.load_failed_layout);
        firstLoadingView = footerView.findViewById(R.id.first_loading_layout);
        emptyView = footerView.findViewById(R.id.empty_data_layout);
        loadingView = footerView.findViewById(R.id.loading_layout);
        adapter.setFooterView(footerView);
        ((UserContentAdapter) adapter).setListener(new UserSongActionListener(this));
        // PlayStateListener reaches rows only by position, through these two calls on the adapter.
        playController = new PlayStateListener(new PlayStateListener.ListHost() {
            @Override
            public void notifyChanged(int position) {
                adapter.notifyItemChanged(position);
            }

            @Override
            public CommonBean getItem(int position) {
                return adapter.getItem(position);
            }
        });
        return adapter;
    }

    protected void bindLists(boolean hasMoreData) {
        List<PagedList<CommonBean>> groups = new ArrayList<>();
        // Group order sets section order: songList first, then albumList.
        groups.add(songList);   //专辑组
        groups.add(albumList); //儿歌组
        ((UserContentAdapter) adapter).setGroups(groups);
        // False drops the footer and stops scroll paging; true leaves both as they are, which
        // DeleteCallback relies on.
        if (!hasMoreData) {
            adapter.removeFooter();
            this.hasMore = false;
        }

        if (adapter.isEmpty()) {
            showState(4);
        } else {
            // Shows the loading-more layout while albumList reports more pages, otherwise hides
            // the footer (state 2).
            showState(albumList.HasMore() ? 5 : 2);
        }
    }

    /**
     * State codes: 1 first loading, 2 footer hidden, 3 load failed, 4 empty, 5 loading more; each
     * code shows only its own layout and the footer stays visible for all but 2, e.g. showState(5)
     * shows footerView and loadingView and hides the other three.
     */
    protected void showState(int state) {
        if (firstLoadingView != null) {
            firstLoadingView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(state == 5 ? View.VISIBLE : View.GONE);
        }
        if (footerView != null) {
            footerView.setVisibility(state == 2 ? View.GONE : View.VISIBLE);
        }
        if (loadFailedView != null) {
            loadFailedView.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(state == 4 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected RequestParams createRequest(boolean refresh) {
        // No request without a user id.
        if (sourceId == 0) {
            return null;
        }
        // A refresh asks for page 0; other loads ask for pageIndex.
        RequestParams params = refresh ? ServerApi.getUserHomeList(sourceId, 0, pageSize) :
                ServerApi.getUserHomeList(sourceId, pageIndex, pageSize);
        return params;
    }
}
