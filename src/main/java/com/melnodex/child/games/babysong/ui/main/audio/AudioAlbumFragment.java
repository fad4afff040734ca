/*
 * Shows audio albums in a three-column RecyclerView list, with up to two headers above it: a grid
 * of at most eight category albums and a row of at most four recently played albums read from the
 * local database. A VideoAlbumPresenter loads pages with the value 46 and calls back showAlbums.
 * showAlbums builds the adapter, headers and item decoration on the first or a clearing call, and
 * appends rows on later calls. Loading starts in onActivityCreated when MainActivity.startPage is
 * 2, otherwise on the first visible hint. An AckEvents.ErrorAck from EventBus triggers a reload.
 * Taps open AlbumAudioFragment in the main content area, or AlbumListActivity for a category.
 */
package com.melnodex.child.games.babysong.ui.main.audio;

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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.base.BaseViewFragment;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.ui.main.video.VideoListContract;
import com.melnodex.child.games.babysong.ui.main.video.VideoAlbumPresenter;
import com.melnodex.child.games.babysong.ui.main.video.album.AlbumListActivity;
import app.display.DensityUtils;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.CommonBeanWrapper;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.ui.fragment.AlbumAudioFragment;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.view.easyrecyclerview.EasyRecyclerView;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.BaseViewHolder;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.io.Serializable;
import java.util.List;

import history.HistoryRecord;
import app.codec.DateTextUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the presenter's view and as the adapter's load-more and error listener, so the adapter
 * calls onLoadMore and onErrorClick back on this fragment.
 */
public class AudioAlbumFragment extends BaseViewFragment implements VideoListContract.VideoListView, RecyclerArrayAdapter.OnMoreListener, RecyclerArrayAdapter.OnErrorListener {

    private TextView titleView;
    private ImageView headImage;
    private EasyRecyclerView gameList;
    private AudioAlbumAdapter albumAdapter;
    /**
     * History header currently attached to albumAdapter, or null when there is none; kept so
     * refreshHistoryHeader can rebind or remove that same instance, and cleared whenever the
     * adapter is replaced.
     */
    private RecyclerArrayAdapter.HeaderCreator headerCreator;

    private VideoListContract.VideoListPresenter presenter;
    /**
     * Set only by setUserVisibleHint after it starts a load; onMsg_GradeChanged reloads only when
     * this is true or startPage is 2.
     */
    private boolean dataLoaded;
    /**
     * Album list from the showAlbums call that built the adapter; the category header grid shows
     * its first eight entries and its click handler indexes into it.
     */
    private List<VideoAlbum> albums;

    /**
     * Kept so a clearing showAlbums call can remove it before adding a fresh one, so offsets are
     * not applied twice.
     */
    private SpaceItemDecoration itemDecoration;

    public static AudioAlbumFragment newInstance() {
        return new AudioAlbumFragment();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_game_list, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleView = getView().findViewById(R.id.tv_title);
        headImage = getView().findViewById(R.id.iv_head);
        gameList = getView().findViewById(R.id.rv_game_list);
        headImage.setImageResource(R.drawable.bg_audio_head);
        // Every loadPage call in this fragment goes through this presenter; setUserVisibleHint
        // checks it for null because a visibility hint can arrive before this point.
        presenter = new VideoAlbumPresenter(this);
        // With startPage 2 the first page loads here at once and setUserVisibleHint skips loading;
        // for any other value loading waits for the first visible hint.
        if (MainActivity.startPage == 2) {
            presenter.loadPage(46, false);
        }
        // greenrobot EventBus throws if the same subscriber is registered twice, so the catch lets
        // a repeated onActivityCreated continue.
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

    /**
     * Written by refreshHistoryHeader and read by fillHistoryItems while the header binds, so it
     * must be reloaded before any rebind.
     */
    private PagedList<CommonBeanWrapper> history;

    /**
     * Syncs the history header with the database: adds it when history first appears, rebinds it
     * when it already exists, and removes it when history is empty. Returns early until showAlbums
     * has created the adapter.
     */
    private void refreshHistoryHeader() {
        if (albumAdapter == null)
            return;
        history = HistoryRecord.toItemList(DatabaseManager.getInstance().getDataHelper().getRecentAlbums(), null);
        if (history != null && history.size() > 0) {
            if (headerCreator == null) {
                headerCreator = new RecyclerArrayAdapter.HeaderCreator() {
                    @Override
                    public void onBindView(View view) {
                        fillHistoryItems(view);
                    }

                    @Override
                    public View onCreateView(ViewGroup parent) {
                        View headView = LayoutInflater.from(viewContext).inflate(R.layout.view_audio_history_container, parent, false);
                        return headView;
                    }
                };
                albumAdapter.addHeader(headerCreator);
            } else {
                // The header already exists, so a full data change makes the adapter rebind it,
                // and fillHistoryItems redraws it from the newly read list.
                albumAdapter.notifyDataSetChanged();
            }
        } else if (headerCreator != null) {
            // History is now empty: drop the header and forget it so a later refresh can add a new
            // one.
            albumAdapter.removeHeader(headerCreator);
            headerCreator = null;
        }

    }

    /**
     * Fills the history row with one tile per entry, each a quarter of the usable width of the
     * shorter screen side, so the tiles fit in portrait and landscape alike.
     */
    private void fillHistoryItems(View headView) {
        LinearLayout historyContainer = (LinearLayout)headView;
        // The same header view is rebound on every refresh, so old tiles are removed before new
        // ones are added.
        historyContainer.removeAllViews();
        for (int index = 0; index < history.size(); index++) {
            // Only the first four entries are shown, matching the divide-by-four width below.
            if (index >= 4) break;
            final CommonBeanWrapper data = history.get(index);
            View v = LayoutInflater.from(viewContext).inflate(R.layout.item_audio_history, null);
            final WindowManager wm = (WindowManager) viewContext.getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            int w = width > height ? height : width;
            // Subtracts 16dp padding on each side and three 14dp gaps, then splits by four; for
            // example, with a shorter side of 1080px, 16dp as 48px and 14dp as 42px, (1080 - 96 -
            // 126) / 4 gives 214 after integer division.
            w = (w - DensityUtils.dpToPx(16) * 2 - DensityUtils.dpToPx(14) * 3) / 4;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only tiles after the first get the 14dp left gap, so four tiles use exactly the
            // three gaps counted in the width.
            if (index != 0) {
                lp.setMargins(DensityUtils.dpToPx(14), 0, 0, 0);
            }
            historyContainer.addView(v, lp);
            ImageView pic = v.findViewById(R.id.iv_history);
            Glide.with(viewContext).load(data.getBean().imageUrl)
                    .apply(new RequestOptions().placeholder(R.drawable.default_story2).centerCrop())
                    .into(pic);
            TextView titleTV = v.findViewById(R.id.tv_history_name);
            titleTV.setText(data.getDisplayName());
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the album detail at the position saved in the history entry, replacing
                    // the main content.
                    Fragment detailFrg = AlbumAudioFragment.newInstance(data.getBean(), data.getPosition());
                    detailFrg.setArguments(data.getBean().toBundle());
                    FragmentNavigator.replaceMainContent(R.id.app_frg_layout, detailFrg);

                }
            });
        }
    }

    /**
     * Binds the category header grid; a tap opens AlbumListActivity for the album at that index of
     * albums, marked as audio.
     */
    private void setupHeaderGrid(View view) {
        GridView header = (GridView) view;
        HeadGridAdapter adapter = new HeadGridAdapter();
        header.setAdapter(adapter);
        header.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(viewContext, AlbumListActivity.class);
                intent.putExtra("videoAlbum", (Serializable) albums.get(i));
                intent.putExtra("isAudio", true);
                startActivity(intent);

            }
        });
    }

    /**
     * Hides the error view and loads with the same arguments as the first load.
     */
    @Override
    protected void onErrorRetry() {
        hideErrorView();
        presenter.loadPage(46, false);
    }

    @Override
    public void setPageCount(int tabIndex) {
        if (tabIndex == 0) {
            showErrorView();
        } else {
            albumAdapter.pauseMore();
        }
    }

    @Override
    public void showAlbums(List<VideoAlbum> allAlbums, final List<VideoAlbum> recentUpdate, boolean isClearOld, boolean hasMore) {
        // Every album in both lists gets rootid 46 before use, so detail screens opened from
        // either list carry that value.
        if (allAlbums != null) {
            for (VideoAlbum mAlbum : allAlbums) {
                mAlbum.rootid = 46;
            }
        }
        if (null != recentUpdate) {
            for (int i = 0; i < recentUpdate.size(); i++) {
                recentUpdate.get(i).rootid = 46;
            }
        }
        // A clearing call drops the adapter and its headers so the block below builds everything
        // again; the old decoration is removed because a new one is added there.
        if (isClearOld) {
            albumAdapter = null;
            headerCreator = null;
            hideErrorView();
            if (itemDecoration != null) {
                gameList.removeItemDecoration(itemDecoration);
            }
        }
        // First or clearing call: allAlbums feeds the category header and recentUpdate feeds the
        // main list.
        if (albumAdapter == null) {
            albums = allAlbums;
            albumAdapter = new AudioAlbumAdapter(viewContext, recentUpdate);
            GridLayoutManager layoutManager = new GridLayoutManager(viewContext, 3);
            gameList.setLayoutManager(layoutManager);
            itemDecoration = new SpaceItemDecoration();
            gameList.addItemDecoration(itemDecoration);
            // Takes the span lookup from the adapter, so the adapter decides how many of the three
            // columns each position spans.
            layoutManager.setSpanSizeLookup(albumAdapter.getSpanSizeLookup(3));
            // The category header is added only when there are albums, and before
            // refreshHistoryHeader runs, so with both present it is the first header added.
            if (albums != null && albums.size() > 0) {
                albumAdapter.addHeader(new RecyclerArrayAdapter.HeaderCreator() {
                    @Override
                    public void onBindView(View view) {
                        setupHeaderGrid(view);
                    }

                    @Override
                    public View onCreateView(ViewGroup parent) {
                        View headView = LayoutInflater.from(viewContext).inflate(R.layout.view_game_head, parent, false);
                        return headView;
                    }
                });
            }

            refreshHistoryHeader();
            albumAdapter.setOnMoreListener(this);
            albumAdapter.setOnErrorListener(this);
            gameList.setAdapter(albumAdapter);
            albumAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {

                    // Turns the tapped album into a CommonBean and shows its detail in the main
                    // content area.
                    CommonBean bean = albumAdapter.getItem(position).toCommonBean();
                    Fragment fragment = AlbumAudioFragment.newInstance(bean);
                    fragment.setArguments(bean.toBundle());
                    FragmentNavigator.replaceMainContent(R.id.app_frg_layout, fragment);
                }
            });
        } else {
            // Later pages only append to the main list; allAlbums is ignored and the headers stay
            // as they are.
            albumAdapter.addAll(recentUpdate);
        }
    }

    @Override
    public void onErrorClick() {
        // Tapping the load-more error footer lets loading resume.
        albumAdapter.resumeMore();
    }

    @Override
    public void onErrorShow() {

    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    /*
     * 多个fragmentViewPager, 必须等isVisibleToUser为true时，才加载数据
     */
        if (isVisibleToUser && !dataLoaded && presenter != null) {
            if (MainActivity.startPage != 2) {
                presenter.loadPage(46, false);
                dataLoaded = true;
                refreshHistoryHeader();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads history each time the fragment returns, so albums played elsewhere show up in
        // the header.
        refreshHistoryHeader();
    }

    @Override
    public void onLoadMore() {
        // Called by the adapter when the list nears its end; the presenter decides which page
        // comes next.
        presenter.loadPage(46, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_GradeChanged(AckEvents.ErrorAck msg) {
        // Reloads with true only when a load has already started through either path.
        if (dataLoaded || MainActivity.startPage == 2) {
            presenter.loadPage(46, true);
        }
    }

    /**
     * Main list adapter; every row uses the item_audio_album layout with AudioAlbumViewHolder.
     */
    private class AudioAlbumAdapter extends RecyclerArrayAdapter<VideoAlbum> {

        public AudioAlbumAdapter(Context context, List<VideoAlbum> data) {
            super(context, data);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int stype) {
            View itemView = LayoutInflater.from(viewContext).inflate(R.layout.item_audio_album, parent, false);
            return new AudioAlbumViewHolder(itemView);
        }

    }

    private class HeadGridAdapter extends BaseAdapter {

        /**
         * Caps the category grid at eight albums and shows none when albums is null.
         */
        @Override
        public int getCount() {
            if (null == albums) {
                return 0;
            } else if (albums.size() > 8) {
                return 8;
            } else {
                return albums.size();
            }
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
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Fills each cell from albums by index, so getItem and getItemId are not used.
            View itemView = LayoutInflater.from(viewContext).inflate(R.layout.item_game_head, viewGroup, false);// 獲取布局

            ImageView classifyImage = itemView.findViewById(R.id.iv_classify);
            TextView classifyName = itemView.findViewById(R.id.tv_classify);
            classifyName.setText(albums.get(i).name);

            Glide.with(viewContext).load(albums.get(i).pic)
                    .apply(new RequestOptions().placeholder(R.drawable.default_album))
                    .into(classifyImage);
            return itemView;
        }
    }

    /**
     * Binds an album's cover, name and formatted play count to one list row.
     */
    private class AudioAlbumViewHolder extends BaseViewHolder<VideoAlbum> {

        ImageView albumImage;
        TextView albumName;
        TextView playCount;

        public AudioAlbumViewHolder(View view) {
            super(view);
            albumImage = (ImageView) findView(R.id.iv_audio_album);
            albumName = (TextView) findView(R.id.tv_album_name);
            playCount = (TextView) findView(R.id.tv_playcnt);

        }

        @Override
        public void setData(VideoAlbum data) {
            super.setData(data);

            Glide.with(viewContext).load(data.pic)
                    .apply(new RequestOptions().placeholder(R.drawable.default_story2))
                    .into(albumImage);
            albumName.setText(data.name);
            // DateTextUtils.formatCount turns the raw play count into display text.
            String countText = DateTextUtils.formatCount(data.playcnt);
            playCount.setText(countText);
        }
    }

    /**
     * Spaces the three columns so each item gets 20dp of horizontal offset in total (16+4, 10+10
     * or 4+16), which keeps all columns the same width. Adapter positions include headers, so the
     * column of an item depends on the header count.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // No headers: position % 3 is the column directly, and no top offset is set.
            if (albumAdapter.getHeaderCount() == 0) {
                if (parent.getChildAdapterPosition(view) % 3 == 0) {
                    outRect.left = DensityUtils.dpToPx(getActivity(), 16);
                    outRect.right = DensityUtils.dpToPx(getActivity(), 4);
                } else if (parent.getChildAdapterPosition(view) % 3 == 1) {
                    outRect.left = DensityUtils.dpToPx(getActivity(), 10);
                    outRect.right = DensityUtils.dpToPx(getActivity(), 10);
                } else {
                    outRect.left = DensityUtils.dpToPx(getActivity(), 4);
                    outRect.right = DensityUtils.dpToPx(getActivity(), 16);
                }
            } else if (albumAdapter.getHeaderCount() == 1) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = DensityUtils.dpToPx(getActivity(), 6);
                    outRect.right = DensityUtils.dpToPx(getActivity(), 6);
                } else if (parent.getChildAdapterPosition(view) % 3 == 1) {
                    outRect.left = DensityUtils.dpToPx(getActivity(), 16);
                    outRect.right = DensityUtils.dpToPx(getActivity(), 4);
                    outRect.top = DensityUtils.dpToPx(getActivity(), 16);
                } else if (parent.getChildAdapterPosition(view) % 3 == 2) {
                    outRect.left = DensityUtils.dpToPx(getActivity(), 10);
                    outRect.right = DensityUtils.dpToPx(getActivity(), 10);
                    outRect.top = DensityUtils.dpToPx(getActivity(), 16);
                } else {
                    outRect.left = DensityUtils.dpToPx(getActivity(), 4);
                    outRect.right = DensityUtils.dpToPx(getActivity(), 16);
                    outRect.top = DensityUtils.dpToPx(getActivity(), 16);
                }
            } else if (albumAdapter.getHeaderCount() == 2) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.left = DensityUtils.dpToPx(getActivity(), 6);
                    outRect.right = DensityUtils.dpToPx(getActivity(), 6);
                } else if (parent.getChildAdapterPosition(view) == 1) {
                    outRect.left = DensityUtils.dpToPx(getActivity(), 16);
                    outRect.right = DensityUtils.dpToPx(getActivity(), 16);
                } else if (parent.getChildAdapterPosition(view) % 3 == 2) {
                    outRect.left = DensityUtils.dpToPx(getActivity(), 16);
                    outRect.right = DensityUtils.dpToPx(getActivity(), 4);
                    outRect.top = DensityUtils.dpToPx(getActivity(), 16);
                } else if (parent.getChildAdapterPosition(view) % 3 == 0) {
                    outRect.left = DensityUtils.dpToPx(getActivity(), 10);
                    outRect.right = DensityUtils.dpToPx(getActivity(), 10);
                    outRect.top = DensityUtils.dpToPx(getActivity(), 16);
                } else {
                    outRect.left = DensityUtils.dpToPx(getActivity(), 4);
                    outRect.right = DensityUtils.dpToPx(getActivity(), 16);
                    outRect.top = DensityUtils.dpToPx(getActivity(), 16);
                }
                // In the two-header case, the second header and all items get a 16dp top gap; the
                // first header gets none.
                if (parent.getChildAdapterPosition(view) == 1) {
                    outRect.top = DensityUtils.dpToPx(getActivity(), 16);
                } else if (parent.getChildAdapterPosition(view) > 1) {
                    outRect.top = DensityUtils.dpToPx(getActivity(), 16);
                }
            }
        }
    }

}
