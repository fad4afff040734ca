/*
 * Shows a user's videos in a two-column staggered grid and loads more pages as the user scrolls to
 * the end. Pages come either from the base class's network load, parsed in parseResponse, or from
 * the playback controller after playback starts from a tapped item. Both routes go through
 * appendPage, which feeds the adapter and the kept videoList copy, and drops the footer and the
 * scroll listener once no pages remain. The fragment registers with EventBus when its view is
 * built and unregisters when the view is destroyed, and in between it scrolls the grid to the item
 * named in play events.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melnodex.child.story.base.network.ApiRequests;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.JsonListParser2;
import com.melnodex.child.story.media.data.AlbumSongList;
import com.melnodex.child.story.media.mgr.PlayerManager;
import com.melnodex.child.story.messagemgr.events.VideoEvents;
import com.melnodex.child.story.ui.adapter.RecyclerViewAdapter;
import com.melnodex.child.story.ui.adapter.UserVideoListAdapter;
import com.melnodex.child.story.ui.controller.PlaybackController;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;
import com.melnodex.core.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class UserVideoListFrg extends LoadableFrg {
  private static final String TAG = "UserVideoListFrg";
  protected String title = "";
  protected DuoRecycleView recyclerView;
  protected UserVideoListAdapter videoAdapter;
  private boolean refreshable = false;
  private View moreDataView;
  private boolean itemClicked = false;
  /**
   * The highest last-visible position across all spans, updated on every scroll and read when
   * scrolling stops.
   */
  private int lastVisibleIndex;
  /**
   * Holds one slot per span, allocated on the first scroll and reused after that.
   */
  private int[] lastVisiblePositions;
  protected PagedList<CommonBean> videoList = new PagedList<>();
  /**
   * Receives pages that the playback controller fetched during playback. It appends them and moves
   * pageIndex on, so the grid's own paging carries on after those pages.
   */
  private PlaybackController.PlaybackListener playbackListener = new PlaybackController.PlaybackListener() {
    @Override
    public void onPlaylistUpdated(PagedList<CommonBean> data) {
      appendPage(data);
      ++pageIndex;
    }
  };

  private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
  private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);
      scrollState = newState;
      RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
      int itemCount = layoutManager.getChildCount(), totalIndex = layoutManager.getItemCount();
      // load the next page once the last item is visible and scrolling has stopped
      if (itemCount > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleIndex >= totalIndex - 1) {
        // For example, with 10 items loadData runs when scrolling stops while position 9 is
        // visible. A layout with no children never triggers a load.
        loadData();
      }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);
      StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
      if (lastVisiblePositions == null) {
        lastVisiblePositions = new int[layoutManager.getSpanCount()];
      }
      layoutManager.findLastVisibleItemPositions(lastVisiblePositions);
      // Spans end at different positions, so the largest one shows how far the grid has been seen;
      // spans ending at [7, 9] give 9.
      lastVisibleIndex = maxValue(lastVisiblePositions);
    }

    private int maxValue(int[] values) {
      int maxVal = values[0];
      for (int t : values) {
        if (t > maxVal) {
          maxVal = t;
        }
      }
      return maxVal;
    }
  };

  /**
   * Returns 4 when the adapter is still empty after the append and 2 otherwise, and a null page
   * leaves the state as it is. Once a page reports no more pages, scroll-driven loading stops and
   * the footer is removed.
   */
  protected int appendPage(PagedList<CommonBean> data) {
    if (null != data) {
      videoAdapter.appendItems(data);
      videoList.appendList(data);
      if (!data.HasMore()) {
        recyclerView.removeOnScrollListener(scrollListener);
        videoAdapter.removeFooter();
      }
      return videoAdapter.isEmpty() ? 4 : 2;
    }
    return getState();
  }

  public static UserVideoListFrg newInstance() {
    // Uses a bean with id 0, the same id that buildRequest sends when there is no bean.
    return UserVideoListFrg.newInstance(new CommonBean.CommonBeanBuilder().setId(0).build(), false);
  }

  public static UserVideoListFrg newInstance(CommonBean bean, boolean refreshable) {
    return UserVideoListFrg.newInstance(bean, refreshable, true);
  }

  public static UserVideoListFrg newInstance(CommonBean bean, boolean refreshable, boolean autoLoad) {
    UserVideoListFrg frg = new UserVideoListFrg();
    if (null == bean) {
      bean = new CommonBean.CommonBeanBuilder().setId(0).build();
    }
    // The caller's bean is changed in place: its type is set to 103 whatever it was before, and a
    // null bean is replaced by a new one with id 0.
    bean.type = 103;
    frg.contentBean = bean;
    // The autoLoad argument is stored into showStatus.
    frg.showStatus = autoLoad;
    if (!StringUtils.isEmpty(bean.name)) {
      // A bean with an empty name keeps the default empty title.
      frg.title = bean.name;
    }
    frg.refreshable = refreshable;
    return frg;
  }

  protected int getSpanCount() {
    return 2;
  }

  @Override
  protected NetworkRequest buildRequest(boolean isReflash) {
    // A refresh always asks for page 0; otherwise the current pageIndex is requested. With no
    // bean, user id 0 is sent.
    return isReflash ? ApiRequests.getUserVideos(0, pageSize, contentBean == null ? 0 : contentBean.id) :
        ApiRequests.getUserVideos(pageIndex, pageSize, contentBean == null ? 0 : contentBean.id);
  }

  @Override
  protected boolean isDataLoaded() {
    return refreshable;
  }

  @Override
  public void loadRemote() {
    // A grid that already has items is not reloaded. If the adapter was emptied but videoList
    // still holds earlier pages, those pages are put back without a request. The base class loads
    // from the network only when both are empty.
    if (videoAdapter != null && !videoAdapter.isEmpty()) {
      return;
    }
    if (videoAdapter != null && videoList != null && !videoList.isEmpty()) {
      videoAdapter.clear();
      videoAdapter.appendItems(videoList);
      return;
    }
    super.loadRemote();
  }

  @Override
  protected View createContentView2(ViewGroup viewGroup) {
    // This registration is matched by the unregister in onDestroyView, so each created view
    // registers once.
    EventBus.getDefault().register(this);
    View v = getInflater().inflate(com.melnodex.child.games.babysong.R.layout.frg_user_video_list, viewGroup, false);
    recyclerView = (DuoRecycleView) findView(v, com.melnodex.games.aiword.R.id.recycler);
    StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(getSpanCount(), StaggeredGridLayoutManager.VERTICAL);
    // With no gap handling, items are not moved between spans to fill gaps after layout changes.
    manager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
    manager.setItemPrefetchEnabled(true);
    recyclerView.setLayoutManager(manager);
    videoAdapter = new UserVideoListAdapter(getHostActivity(), getSpanCount());
    recyclerView.setAdapter(videoAdapter);
    recyclerView.setHasFixedSize(true);
    recyclerView.addOnScrollListener(scrollListener);

    moreDataView = getInflater().inflate(com.melnodex.games.aiword.R.layout.list_more_data, recyclerView, false);
    // The footer stays while more pages may arrive; appendPage removes it on the last page.
    videoAdapter.setFooterView(moreDataView);
    videoAdapter.setItemClickListener(new RecyclerViewAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(int position, View view) {
        final CommonBean bean = contentBean == null ? new CommonBean.CommonBeanBuilder().setId(0).setType(103).build() : contentBean;
        itemClicked = true;
        // The song list is built from the adapter's current items, starting at the tapped
        // position. The playback controller gets the paging position and whether more pages
        // remain, shown by the footer still being present, and it reports any further pages back
        // through playbackListener.
        AlbumSongList songList = new AlbumSongList(bean, videoAdapter.getDataList(), position);
        PlaybackController.getInstance().setPlaylist(pageIndex, pageSize, contentBean, position, videoAdapter.hasFooter());
        PlaybackController.getInstance().addListener(playbackListener);
        PlayerManager.getInstance().play(getHostActivity(), songList);
      }
    });
    return v;
  }

  @Override
  protected int parseResponse(JSONObject response, boolean isReflash) {
    PagedList<CommonBean> videos = null;
    if (response != null) {
      // A response without a list key is handled like an empty page.
      if (response.has("list")) {
        videos = new JsonListParser2<CommonBean>().parse(response, "list", CommonBeanParser.getInstance(), null, null);
      }
    } else {
      // A null response leaves the state unchanged.
      return getState();
    }
    if (videos == null || videos.size() == 0) {
      // An empty page gives state 4 only when nothing is shown yet; otherwise the current state is
      // kept.
      if (null == videoAdapter || videoAdapter.isEmpty()) {
        return 4;
      }
      return getState();
    }
    // Only pages numbered at or beyond pageIndex are appended, so a late reply for an earlier page
    // is dropped. For example, with pageIndex 3 a page reporting curPage 2 is ignored.
    if (videos.getCurPage() >= pageIndex && videoAdapter != null) {
      return appendPage(videos);
    }
    return getState();
  }


  @Override
  public void onDestroyView() {
    EventBus.getDefault().unregister(this);
    super.onDestroyView();
  }


  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMsg_PlayUserVideo(VideoEvents.PlayVideoEvent event) {
    if (event == null) return;
    // Scrolls only when the grid's data list is the one the player is currently playing, and puts
    // the event's position at the top of the grid.
    if (this.videoAdapter.getDataList().equals(PlayerManager.getInstance().getCurrentKey())) {
      ((StaggeredGridLayoutManager) this.recyclerView.getLayoutManager()).scrollToPositionWithOffset(event.getPosition(), 0);
    }
  }

  @Override
  protected String getTitleText() {
    return title;
  }
}
