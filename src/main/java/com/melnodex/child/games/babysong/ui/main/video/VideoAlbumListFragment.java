/*
 * Shows a two-column grid of video albums for one album root, read from the "album_res_id"
 * argument, with up to two full-list headers above it: a grid of up to eight featured albums and a
 * row of up to three recent history entries. The presenter feeds pages into showAlbums, which
 * builds the adapter, decoration and headers on the first or refresh call and appends on later
 * ones. The first load happens in onActivityCreated when this page matches MainActivity.startPage,
 * and otherwise on the first setUserVisibleHint(true). The shared fields adapter, headerHolder,
 * albumList and historyList link these paths, and SpaceItemDecoration reads the adapter's header
 * count to pick its spacing.
 */
package com.melnodex.child.games.babysong.ui.main.video;

import com.melnodex.child.story.messagemgr.events.AckEvents;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.base.BaseViewFragment;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.ui.main.video.album.AlbumListActivity;
import com.melnodex.child.games.babysong.ui.main.video.album.VideoListActivity;
import app.display.DensityUtils;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.HistoryManager;
import com.melnodex.child.story.media.data.PlayList;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.ui.view.easyrecyclerview.EasyRecyclerView;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.BaseViewHolder;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoAlbumListFragment extends BaseViewFragment
                        implements VideoListContract.VideoListView,RecyclerArrayAdapter.OnMoreListener,
                                    RecyclerArrayAdapter.OnErrorListener {
  private EasyRecyclerView recyclerView;
  private VideoAlbumAdapter adapter;
  private VideoListContract.VideoListPresenter presenter;
  private TextView titleView;
  private ImageView headImage;//头图片
  /**
   * Kept so a refresh can remove the old decoration before adding a new one; otherwise offsets
   * would stack.
   */
  private SpaceItemDecoration spaceDecoration;
  /**
   * Featured albums for the grid header, taken from headAlbums only when the adapter is built, so
   * later pages never replace them.
   */
  private List<VideoAlbum> albumList;
  private int albumResId;
  private View headerView;
  /**
   * Non-null exactly while the history header is attached; refreshHistoryHeader uses it to choose
   * between add, rebind and remove.
   */
  private RecyclerArrayAdapter.HeaderCreator headerHolder;
  private List<CommonBean> historyList;
  /**
   * Marks that this page has started a load, so setUserVisibleHint does not load twice and the
   * event handler knows a reload is needed.
   */
  private boolean hasLoaded;
  /**
   * Stays 0 when albumResId matches no case in onActivityCreated; compared with
   * MainActivity.startPage to decide whether to load at once.
   */
  private int pageType;


  //head gridview
  private class HeadGridAdapter extends BaseAdapter {
    @Override
    public int getCount() {
      if (albumList == null) {
        return 0;
      }
      if (albumList.size() > 8) {
        return 8;
      }
      return albumList.size();
    }
    @Override
    public Object getItem(int i) {
      return null;
    }
    @Override
    public long getItemId(int i) {
      return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
      // A new row is inflated for each call and the recycled view passed in is not reused.
      view = LayoutInflater.from(viewContext).inflate(R.layout.item_game_head, viewGroup, false);
      ImageView icon = view.findViewById(R.id.iv_classify);
      TextView name = view.findViewById(R.id.tv_classify);
      name.setText(albumList.get(i).name);
      Glide.with(viewContext).load(albumList.get(i).pic).apply(
        new RequestOptions().placeholder(R.drawable.default_album)).into(icon);
      return view;
    }
  }

  /**
   * Click positions map straight onto albumList because getCount shows its first entries in order.
   */
  private void bindGridHead(View view) {
    GridView gridView = (GridView) view;
    gridView.setAdapter(new HeadGridAdapter());
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(viewContext, AlbumListActivity.class);
        intent.putExtra("videoAlbum", (Serializable) albumList.get(position));
        startActivity(intent);
      }
    });
  }

  /**
   * Reloads recent history for this root on each call, so the header follows playback made
   * elsewhere; it does nothing until showAlbums has created the adapter.
   */
  private void refreshHistoryHeader() {
    if (adapter == null)
      return;
    historyList = DatabaseManager.getInstance().getDataHelper().getRecentByRoot(albumResId);
    if(historyList != null && historyList.size() > 0) {
      for (int i = 0; i < historyList.size(); i++) {
        // Keeps only Melnodex entries. The index steps back after each removal so the element that
        // shifts into slot i is not skipped.
        if(historyList.get(i).resType != SourceType.Melnodex){
          historyList.remove(i);
          i--;
        }
      }
    }
    // An empty or null history list drops the header entirely instead of showing an empty row.
    if (historyList == null || historyList.size() <= 0) {
      if (headerHolder != null) {
        adapter.removeHeader(headerHolder);
        headerHolder = null;
      }
      return;
    }
    if (headerHolder == null) {
      headerHolder = new RecyclerArrayAdapter.HeaderCreator() {
        @Override
        public View onCreateView(ViewGroup parent) {
          return LayoutInflater.from(viewContext).inflate(R.layout.view_audio_history_container,
                                                          parent, false);
        }

        @Override
        public void onBindView(View headerView) {
          VideoAlbumListFragment.this.headerView = headerView;
          fillHistoryItems(headerView, historyList);
        }
      };
      adapter.addHeader(headerHolder);
    } else {
      // The existing header is rebound rather than recreated; its onBindView reads the historyList
      // field, which was just replaced above.
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Clears the container first so repeated binds do not add rows twice, then shows at most the
   * first three entries.
   */
  private void fillHistoryItems(View view, List<CommonBean> historyList) {
    LinearLayout container = (LinearLayout) view;
    container.removeAllViews();
    View v;
    for (int i = 0; i < historyList.size(); i++) {
      if (i >= 3) {
        break;
      }
      final CommonBean history = historyList.get(i);
      v = LayoutInflater.from(viewContext).inflate(R.layout.item_video_history, null);
      ImageView historyIcon = v.findViewById(R.id.iv_history);
      WindowManager wm = ((WindowManager) viewContext
        .getSystemService(Context.WINDOW_SERVICE));
      int width = wm.getDefaultDisplay().getWidth();
      int height = wm.getDefaultDisplay().getHeight();
      // Uses the shorter screen side so the tiles keep the same size in landscape.
      width = width > height ? height : width;
      // Leaves four 10dp gaps and splits the rest into three; with a 1080px shorter side and 30px
      // per 10dp this gives (1080 - 120) / 3 = 320px.
      int imageWidth = (width - DensityUtils.dpToPx(10.0F) * 4) / 3;
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
      if (i != 0)
        params.setMargins(DensityUtils.dpToPx(10.0F), 0, 0, 0);
      container.addView(v, params);
      // Name and image come from the saved playlist's current entry; if it is missing the tile
      // keeps its placeholder and layout text.
      PlayList songList = HistoryManager.Ins.load(history.tableId);
      if (songList != null && songList.getCurBean() != null) {
        Glide.with(viewContext).load(songList.getCurBean().imageUrl).apply(
          new RequestOptions().placeholder(R.drawable.default_story2).centerCrop()).into(
          historyIcon);
        TextView name = v.findViewById(R.id.tv_history_name);
        name.setText(songList.getCurBean().name);
      }
      v.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The playlist is loaded again at click time, so playback starts from the current index
          // saved then, not from the index at bind time.
          PlayList songList = HistoryManager.Ins.load(history.tableId);
          if (songList != null && songList.getCurBean() != null) {
            MediaManager.getController().playWithList(
              getActivity(),
              history,
              songList,
              songList.getCurIndex());
          }
        }
      });
    }
  }
  @Override
  public void onMoreClick() {

  }

  @Override
  public void onErrorShow() {

  }

  @Override
  public void setPageCount(int state) {
    // A state of 0 shows the error view; any other value pauses the load-more footer.
    if (state == 0) {
      showErrorView();
    } else {
      adapter.pauseMore();
    }
  }

  @Override
  public void showAlbums(List<VideoAlbum> headAlbums, List<VideoAlbum> albums, boolean isRefresh, boolean hasMore) {

    if(headAlbums != null){
      for (VideoAlbum album:headAlbums) {
        album.rootid = albumResId;
      }
    }
    if(albums != null){
      for (int i = 0; i < albums.size(); i++) {
        VideoAlbum album = albums.get(i);
        album.rootid = albumResId;
        // Removes anything that is not "melnodex" in place. The index steps back after each removal
        // so the element that slides into slot i is still checked. rootId is set before the check,
        // so removed albums are also changed.
        if(!"melnodex".equals(album.restype)){
          albums.remove(i);
          i--;
        }
      }
    }
    // A refresh drops the old adapter and its history header so the branch below rebuilds the
    // whole list from this page.
    if (isRefresh) {
      adapter = null;
      headerHolder = null;
      hideErrorView();
      if (spaceDecoration != null)
        recyclerView.removeItemDecoration(spaceDecoration);
    }
    if (adapter == null) {
      albumList = headAlbums;
      adapter = new VideoAlbumAdapter(viewContext, albums);
      // The span count 2 is passed to both the layout manager and the adapter's span lookup.
      GridLayoutManager layoutManager = new GridLayoutManager(viewContext, 2);
      recyclerView.setLayoutManager(layoutManager);
      spaceDecoration = new SpaceItemDecoration();
      recyclerView.addItemDecoration(spaceDecoration);
      layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup(2));
      // The featured grid header is added before refreshHistoryHeader runs, so with both present
      // it is header 0 and history is header 1, which SpaceItemDecoration relies on.
      if (albumList != null && albumList.size() > 0) {
        adapter.addHeader(new RecyclerArrayAdapter.HeaderCreator() {
          @Override
          public View onCreateView(ViewGroup parent) {
            return LayoutInflater.from(viewContext).inflate(R.layout.view_game_head, parent, false);
          }

          @Override
          public void onBindView(View headerView) {
            bindGridHead(headerView);
          }
        });
      }
      // Runs here because adapter was just assigned; the call made from onResume before this
      // returned early.
      refreshHistoryHeader();
      adapter.setOnMoreListener(this);
      adapter.setOnErrorListener(this);
      recyclerView.setAdapter(adapter);
      adapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {
          Intent intent = new Intent(viewContext, VideoListActivity.class);
          intent.putExtra("videoAlbum", (Serializable) adapter.getItem(position));
          startActivity(intent);
        }
      });
    } else {
      // Later pages only append, leaving the headers and featured list as they were.
      adapter.addAll(albums);
    }
  }

  @Override
  public void onErrorClick() {
    adapter.resumeMore();
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
    return LayoutInflater.from(getContext()).inflate(R.layout.fragment_game_list, container, false);
  }

  @Override
  protected void onErrorRetry() {
    hideErrorView();
    // Retries with the same second argument as load-more, unlike the event handler, which passes
    // true.
    presenter.loadPage(albumResId, false);
  }

  @Override
  public void onLoadMore() {
    presenter.loadPage(albumResId, false);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    titleView = getView().findViewById(R.id.tv_title);
    headImage = getView().findViewById(R.id.iv_head);
    recyclerView = getView().findViewById(R.id.rv_game_list);
    albumResId = getArguments().getInt("album_res_id");
    // Each known root sets its own head image and a pageType; other ids leave the layout's image
    // and pageType 0.
    switch (albumResId){
      case 38:
        headImage.setImageResource(R.drawable.bg_english_head);
        pageType = 1;
        break;
      case 39:
        headImage.setImageResource(R.drawable.bg_talent_head);
        pageType = 3;
        break;
      case 26:
        headImage.setImageResource(R.drawable.bg_cartoon_head);
        pageType = 4;
    }
    presenter = new VideoAlbumPresenter(this);
    // Only the page matching MainActivity.startPage loads here; the rest wait for
    // setUserVisibleHint.
    if (MainActivity.startPage == pageType) {
      presenter.loadPage(albumResId, false);
      hasLoaded = true;
    }
    // Any exception raised while registering is ignored; unregistering happens in onDestroy.
    try {
      EventBus.getDefault().register(this);
    } catch (Exception e) {
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Refreshes history whenever the page returns to the foreground, for example after playback in
    // another screen.
    refreshHistoryHeader();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMsg_GradeChanged(AckEvents.ErrorAck event) {
    // Reloads with true, which showAlbums receives as a refresh, but only for a page that has
    // already loaded or is the start page, so unvisited pages stay lazy.
    if (hasLoaded || MainActivity.startPage == pageType)
      presenter.loadPage(albumResId, true);
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    // presenter is null until onActivityCreated runs, so a visibility call before that is ignored,
    // and the start page is skipped because it already loaded.
    if (isVisibleToUser && !hasLoaded && presenter != null &&
      MainActivity.startPage != pageType) {
      presenter.loadPage(albumResId, false);
      hasLoaded = true;
      refreshHistoryHeader();
    }
  }

  public static VideoAlbumListFragment newInstance() {
    return new VideoAlbumListFragment();
  }

  /**
   * Binds one album tile: cover image with placeholder, name, and track count formatted into the
   * album_count string.
   */
  private class VideoAlbumViewHolder extends BaseViewHolder<VideoAlbum> {

    ImageView coverView;
    TextView nameView;
    TextView countView;

    public VideoAlbumViewHolder(View itemView) {
      super(itemView);
      coverView = findView(R.id.iv_video_album);
      nameView = findView(R.id.tv_album_name);
      countView = findView(R.id.tv_album_count);
    }

    @Override
    public void setData(VideoAlbum a) {
      super.setData(a);
      Glide.with(viewContext).load(a.pic).apply(
        new RequestOptions().placeholder(R.drawable.default_story)).into(coverView);
      nameView.setText(a.name);
      countView.setText(String.format(getString(R.string.album_count), a.tracks));
    }
  }

  /**
   * Every item uses the same tile layout and holder type.
   */
  private class VideoAlbumAdapter extends RecyclerArrayAdapter<VideoAlbum> {

    public VideoAlbumAdapter(Context context, List<VideoAlbum> albumList) {
      super(context, albumList);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
      View v = LayoutInflater.from(viewContext).inflate(R.layout.item_video_album, parent, false);
      return new VideoAlbumViewHolder(v);
    }
  }

  /**
   * Chooses padding from the adapter position and the adapter's header count, which shifts which
   * positions are left or right column. Header rows get their own side padding.
   */
  public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      // Without headers, even positions are the left column (10dp outside, 4dp inside) and odd
      // positions the right column, each with 16dp on top.
      if (adapter.getHeaderCount() == 0) {
        if (parent.getChildAdapterPosition(view) % 2 == 1) {
          outRect.left = DensityUtils.dpToPx(getActivity(), 4);
          outRect.right = DensityUtils.dpToPx(getActivity(), 10);
        } else {
          outRect.left = DensityUtils.dpToPx(getActivity(), 10);
          outRect.right = DensityUtils.dpToPx(getActivity(), 4);
        }
        outRect.top = DensityUtils.dpToPx(getActivity(), 16);
      } else if (adapter.getHeaderCount() == 1) {
        if (parent.getChildAdapterPosition(view) == 0) {
          outRect.left = DensityUtils.dpToPx(getActivity(), 6);
          outRect.right = DensityUtils.dpToPx(getActivity(), 6);
        } else if (parent.getChildAdapterPosition(view) % 2 == 0) {
          outRect.left = DensityUtils.dpToPx(getActivity(), 4);
          outRect.right = DensityUtils.dpToPx(getActivity(), 10);
        } else {
          outRect.left = DensityUtils.dpToPx(getActivity(), 10);
          outRect.right = DensityUtils.dpToPx(getActivity(), 4);
        }
        if (parent.getChildAdapterPosition(view) > 0) {
          outRect.top = DensityUtils.dpToPx(getActivity(), 16);
        }
      } else if (adapter.getHeaderCount() == 2) {
        if (parent.getChildAdapterPosition(view) == 0) {
          outRect.left = DensityUtils.dpToPx(getActivity(), 6);
          outRect.right = DensityUtils.dpToPx(getActivity(), 6);
        } else if (parent.getChildAdapterPosition(view) == 1) {
          outRect.left = DensityUtils.dpToPx(getActivity(), 10);
          outRect.right = DensityUtils.dpToPx(getActivity(), 10);
        } else if (parent.getChildAdapterPosition(view) % 2 == 1) {
          outRect.left = DensityUtils.dpToPx(getActivity(), 4);
          outRect.right = DensityUtils.dpToPx(getActivity(), 10);
        } else {
          outRect.left = DensityUtils.dpToPx(getActivity(), 10);
          outRect.right = DensityUtils.dpToPx(getActivity(), 4);
        }

        if (parent.getChildAdapterPosition(view) == 1) {
          outRect.top = DensityUtils.dpToPx(getActivity(), 14);
        } else if (parent.getChildAdapterPosition(view) > 1) {
          outRect.top = DensityUtils.dpToPx(getActivity(), 16);
        }
      }
    }
  }
}
