/*
 * Shows one album id's user content as two sections, albums then songs, in a vertical list with a
 * state footer. setAlbumId stores the id, calls resetList and reloads; createRequest asks
 * ServerApi.getUserHomeList for a page, and parseResponse parses the "albumlist" and "list"
 * arrays, appends them to albumItems and listItems and calls bindSections to give both to the
 * adapter and set the footer. The delete callbacks trim a section through the action listener and
 * call bindSections again.
 */
package com.melnodex.child.story.ui.frg.user;

import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.story.data.Callbacks.ResultCallback;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户创作歌曲列表，带有专辑
 */
@Deprecated
public class UserSongListFragment2 extends BaseRecyclerFragment {
  /**
   * Written into the name of every parsed song, replacing the name from the server.
   */
  private String sourceName = "";
  protected static final int PAGE_SIZE = 5;
  /**
   * Created in createAdapter; looks up adapter items by position and refreshes a row by position.
   */
  PlayStateListener playController = null;
  private View footerView = null;
  private View firstLoadingView = null;
  private View emptyView4 = null;
  private View loadFailedView = null;
  private View loadingView3 = null;
  protected PagedList<CommonBean> songs = new PagedList<>();
  /**
   * Album whose content is requested; also copied into each parsed song's createTime.
   */
  long albumId;
  /**
   * Accumulated song section; the delete callback removes items from it, or from albumItems, by
   * tableId.
   */
  PagedList<CommonBean> listItems = new PagedList<>();
  PagedList<CommonBean> albumItems = new PagedList<>();

  @Override
  protected RecyclerView.LayoutManager createLayoutManager() {
    // Both overloads end in false, so the list does not scroll itself when a child asks to be
    // shown, such as on focus.
    return new LinearLayoutManager(getContext()) {
      @Override
      public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect,
                        boolean immediate) {
        return requestChildRectangleOnScreen(parent, child, rect, immediate, false);
      }

      @Override
      public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect,
                        boolean immediate, boolean focusedChildVisible) {
        return false;
      }
    };
  }

  public static UserSongListFragment2 newInstance(String sourceName) {
    UserSongListFragment2 frag = new UserSongListFragment2();
    frag.sourceName = sourceName;
    return frag;
  }

  @Override
  protected int parseResponse(JSONObject jsonObject, boolean isFresh) {
    if (jsonObject == null) {
      return getState();
    }

    PagedList<CommonBean> albumList = null;
    if (jsonObject.has("albumlist")) {
      albumList = new ObjectPagedParser<CommonBean>().parseList(jsonObject, "albumlist",
          CommonBeanParser.getInstance(), null, null);
    }
    PagedList<CommonBean> list = null;
    if (jsonObject.has("list")) {
      list = new ObjectPagedParser<CommonBean>().parseList(jsonObject, "list",
          CommonBeanParser.getInstance(), null, new ResultCallback<CommonBean>() {
            @Override
            public CommonBean onResult(CommonBean commonBean, Object o) {
              // Run on every parsed song before it is kept in the page.
              StoryLocalManager.getInstance().isFavorite(commonBean);
              StoryLocalManager.getInstance().checkDownloaded(commonBean);

              commonBean.name = sourceName;
              commonBean.createTime = albumId;
              return commonBean;
            }
          });
    }
    // The empty state is shown only when both lists are empty and the adapter holds nothing. It is
    // shown through the footer and still returns STATE_CONTENT, so the base class treats the
    // result as content.
    if (albumList == null || albumList.size() == 0) {
      if (list == null || list.size() == 0) {
        if (adapter == null || adapter.isEmpty()) {
          showState(4);
          return STATE_CONTENT;
        }
        // With content already shown, two empty lists keep the current state and append nothing.
        return getState();
      }
    }
    // Pages accumulate in albumItems and listItems until resetList clears them.
    albumItems.appendList(albumList);
    listItems.appendList(list);
    bindSections();
    return STATE_CONTENT;
  }

  @Override
  protected HeaderFooterAdapter createAdapter(DuoRecycleView recyclerView, int headerHeight,
                                              int footerHeight) {
    adapter = new UserContentAdapter(getHostActivity(), false);
    // One footer holds all four state views; showState toggles them and the footer itself.
    footerView = getInflater().inflate(R.layout.view_user_song_footer, this.recyclerView, false);
    loadFailedView = footerView.findViewById(R.id.load_failed_layout);
    firstLoadingView = footerView.findViewById(R.id.first_loading_layout);
    emptyView4 = footerView.findViewById(R.id.empty_data_layout);
    loadingView3 = footerView.findViewById(R.id.loading_layout);
    adapter.setFooterView(footerView);
    // A positive headerHeight adds a blank header of that height, which takes focus in touch mode.
    if (headerHeight > 0) {
      RelativeLayout header = new RelativeLayout(getHostActivity());
      RelativeLayout.LayoutParams lp =
          new RelativeLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, headerHeight);
      View statusBar = new View(getHostActivity());
      header.addView(statusBar, lp);
      header.setFocusableInTouchMode(true);
      header.requestFocus();
      adapter.setHeaderView(header);
    }
    ((UserContentAdapter) adapter).setListener(new UserSongActionListener(this));
    playController = new PlayStateListener(new PlayStateListener.ListHost() {
      @Override
      public void notifyChanged(int pos) {
        adapter.notifyItemChanged(pos);
      }

      @Override
      public CommonBean getItem(int pos) {
        return adapter.getItem(pos);
      }
    });
    return adapter;
  }

  @Override
  protected RequestParams createRequest(boolean isFresh) {
    // A fresh load asks for page 0 and later loads for pageIndex, both with pageSize items.
    if (isFresh) {
      return ServerApi.getUserHomeList(albumId, 0, pageSize);
    } else {
      return ServerApi.getUserHomeList(albumId, pageIndex, pageSize);
    }
  }

  /**
   * 刷新列表时请调用这个接口
   *
   * @param albumId 歌单ID
   */
  public void setAlbumId(long albumId) {
    // Only a new id, a missing adapter or an empty adapter triggers a reset and reload; the same
    // id on a filled list is ignored.
    if (this.albumId != albumId || adapter == null || adapter.isEmpty()) {
      this.albumId = albumId;
      resetList();
      reloadData();
    }
  }

  /**
   * Resets the page, the adapter items, the scroll position, songs, albumItems and listItems.
   */
  public void resetList() {
    pageIndex = 0;
    if (adapter != null) {
      adapter.clearItems();
    }
    if (recyclerView != null) {
      recyclerView.scrollTo(0, 0);
    }
    songs = new PagedList<>();
    albumItems = new PagedList<>();
    listItems = new PagedList<>();
  }

  /**
   * The footer then shows loading-more while listItems has more, or is hidden as state 2 when it
   * does not; an empty adapter overrides either with the empty view.
   */
  protected void bindSections() {
    List<PagedList<CommonBean>> sections = new ArrayList<>();
    sections.add(albumItems);
    sections.add(listItems);
    ((UserContentAdapter) adapter).setGroups(sections);
    if (!albumItems.HasMore()) {
      listItems.HasMore();
    }
    showState(listItems.HasMore() ? 5 : 2);
    // For example, after a delete removes the last item, the footer switches to the empty view.
    if (adapter.isEmpty()) {
      showState(4);
    }
  }

  /**
   * 1: first loading, 2: content, 3: load failed, 4: empty, 5: loading more
   */
  protected void showState(int state) {
    // Each sub-view is visible only for its own code and the footer for every code but 2, so
    // showState(3) shows the footer with only the failure view, and showState(2) hides the whole
    // footer.
    if (firstLoadingView != null) {
      firstLoadingView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
    }
    if (loadingView3 != null) {
      loadingView3.setVisibility(state == 5 ? View.VISIBLE : View.GONE);
    }
    if (footerView != null) {
      footerView.setVisibility(state != 2 ? View.VISIBLE : View.GONE);
    }
    if (loadFailedView != null) {
      loadFailedView.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
    }
    if (emptyView4 != null) {
      emptyView4.setVisibility(state == 4 ? View.VISIBLE : View.GONE);
    }
  }
}
