/*
 * Shows a paged three-column staggered grid of one category's user works and plays them on tap.
 * setCategoryId stores the id, calls resetList and reloads; createRequest asks
 * ServerApi.getUserWorks for a page, and parseResponse parses the "list" array and hands new pages
 * to appendSongs, which feeds both the adapter and songs. Once a page reports no more data, scroll
 * listening and the footer are removed.
 */
package com.melnodex.child.story.ui.frg.user;

import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.ObjectPagedParser;
import com.melnodex.child.story.media.data.PlayList;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.ui.adapter.BaseListAdapter2;
import com.melnodex.child.story.ui.adapter.HeaderFooterAdapter;
import com.melnodex.child.story.ui.adapter.UserVideoAdapter;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;

import org.json.JSONObject;

/**
 * 显示用户创作歌曲列表，无歌单
 */
@Deprecated
public class StaggeredSongListFragment extends BaseRecyclerFragment {
  private View footerView = null;
  protected PagedList<CommonBean> songs = new PagedList<>();
  /**
   * Category whose works are requested; while it is 0, createRequest builds no request.
   */
  private long categoryId;
  private boolean initialized3 = false;

  public static StaggeredSongListFragment create() {
    return new StaggeredSongListFragment();
  }

  /**
   * Column count used by both the layout manager and the adapter, so an override changes both
   * together.
   */
  protected int getSpanCount() {
    return 3;
  }

  @Override
  protected RecyclerView.LayoutManager createLayoutManager() {
    StaggeredGridLayoutManager layoutManager =
        new StaggeredGridLayoutManager(getSpanCount(), StaggeredGridLayoutManager.VERTICAL) {
          // The four-argument form delegates to the five-argument one, which returns false, so the
          // grid never scrolls itself to bring a child into view on request, such as when a child
          // gains focus.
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
    // 0 is GAP_HANDLING_NONE, so the layout manager does not move items between spans to close
    // gaps.
    layoutManager.setGapStrategy(0);
    layoutManager.setItemPrefetchEnabled(true);
    return layoutManager;
  }

  /**
   * Sets categoryId directly, unlike create(), which leaves it 0 so no request is made until
   * setCategoryId is called.
   */
  public static StaggeredSongListFragment newInstance(long value) {
    StaggeredSongListFragment fragment = new StaggeredSongListFragment();
    fragment.categoryId = value;
    return fragment;
  }

  @Override
  protected int parseResponse(JSONObject jsonObject, boolean isFresh) {
    if (jsonObject == null) {
      return getState();
    }
    PagedList<CommonBean> list = null;
    if (jsonObject.has("list")) {
      list = new ObjectPagedParser<CommonBean>().parseList(jsonObject, "list",
          CommonBeanParser.getInstance(), null, null);
    }
    // An empty page gives STATE_EMPTY only if nothing is shown yet; otherwise the current state is kept.
    if (list == null || list.size() == 0) {
      if (adapter == null || adapter.isEmpty()) {
        return STATE_EMPTY;
      }
      return getState();
    }
    // A reply for a page below pageIndex is dropped; with no adapter there is nothing to append
    // to.
    if (list.getCurPage() < pageIndex || adapter == null) {
      return getState();
    }

    return appendSongs(list);
  }

  @Override
  protected HeaderFooterAdapter createAdapter(DuoRecycleView recyclerView, int headerHeight,
                                              int fooderHeight) {
    adapter = new UserVideoAdapter(getHostActivity(), getSpanCount());
    footerView = getInflater().inflate(R.layout.list_more_data, recyclerView, false);
    adapter.setFooterView(footerView);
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
    adapter.setItemClickListener(new BaseListAdapter2.ItemClickListener() {
      @Override
      public void onItemClick(int position, View view) {
        // Playback uses this fragment's bean if set, otherwise a built bean with tableId 0 and
        // method 103; the playlist starts at the tapped position in the adapter's data.
        CommonBean bean = StaggeredSongListFragment.this.bean != null
            ? StaggeredSongListFragment.this.bean
            : new CommonBean.Builder().setTableId(0).setMethod(103).build();
        PlayList playList = new PlayList(bean, adapter.getDataList(), position);
        MediaManager.getController().playList(getHostActivity(), playList);
      }
    });
    return adapter;
  }

  @Override
  protected RequestParams createRequest(boolean isFresh) {
    if (categoryId == 0) {
      return null;
    }
    // A fresh load always asks for page 0; later loads use the current pageIndex, both with
    // pageSize items.
    if (isFresh) {
      return ServerApi.getUserWorks(categoryId, 0, pageSize);
    } else {
      return ServerApi.getUserWorks(categoryId, pageIndex, pageSize);
    }
  }

  public void resetList() {
    pageIndex = 0;
    if (adapter != null) {
      adapter.clearItems();
    }
    if (recyclerView != null) {
      recyclerView.scrollTo(0, 0);
    }
    songs = new PagedList<>();
  }

  protected int appendSongs(PagedList<CommonBean> songs) {
    if (songs == null) {
      return getState();
    }
    // The parameter shadows the field, so this. is needed to append to the kept list rather than
    // to the page itself.
    adapter.appendItems(songs);
    this.songs.appendList(songs);
    if (!songs.HasMore()) {
      //已经到最后一页了
      super.removeScrollListener();//不再监听滚动消息
      adapter.removeFooter();//去掉脚
    }

    if (adapter.isEmpty()) {
      return STATE_EMPTY;
    } else {
      return STATE_CONTENT;
    }
  }

  /**
   * 刷新列表时请调用这个接口
   *
   * @param categroyId 歌单ID
   */
  public void setCategoryId(long categroyId) {
    // Reloads when the id changes or nothing is shown yet; for example, calling setCategoryId(5) a
    // second time after a filled first load does nothing.
    if (this.categoryId != categroyId || adapter == null || adapter.isEmpty()) {
      this.categoryId = categroyId;
      resetList();
      reloadData();
    }
  }
}
