/*
 * Shows recommended video albums in a grid built from paged JSON responses, with recently played
 * albums placed first and, when the response carries categories, a header grid of them.
 * onLoadSuccess parses each page, drops albums already loaded, records the rest in loadedAlbums,
 * and on the first load or a refresh puts local play history at the front. The header categories
 * get their own history entries in front the same way. The event-bus subscribers only raise flags
 * when history is added or closed. onResume then rebuilds both lists from the raw copies kept in
 * loadedAlbums and navAlbums, so history entries are not stacked twice. Tapping a card starts
 * playback with a window of up to ten albums, and tapping a header cell expands or folds the grid
 * or opens that category's album list.
 */
package com.melnodex.child.games.babysong.ui.main.rec;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.BaseModel;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.base.ListPageFragment;
import com.melnodex.child.games.babysong.ui.main.video.VideoAlbumAdapter;
import com.melnodex.child.games.babysong.ui.main.video.album.AlbumListActivity;
import app.display.DensityUtils;
import com.melnodex.child.games.babysong.utils.JsonUtils;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.messagemgr.events.BeanEventFlags;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.RecyclerArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RecommendFragment2 extends ListPageFragment {

    /**
     * Used for three things: the header's folded cell count (the last of these cells is the expand
     * button), the size of the album window handed to playback, and the row limit of the
     * root-history query.
     */
    private static final int COLLAPSED_SIZE = 10;

    /**
     * Root id used to query root-level history, to match history events and to tag categories
     * opened from the header; it differs from the 1996 put in the arguments and set on played
     * cards.
     */
    private static final int ROOT_ID = 19960;

    /**
     * 列表适配器
     */
    private VideoAlbumAdapter albumAdapter = null;

    /**
     * 大分类数据
     */
    private List<VideoAlbum> albums;

    /**
     * Created each time the header view is bound; stays null until then, which is why onResume
     * checks it before notifying.
     */
    private HeaderAdapter headerAdapter;

    /**
     * 加载的专辑资源
     */
    private List<VideoAlbum> loadedAlbums = new ArrayList<>();

    /**
     * 大分类专辑列表，不包含历史
     */
    private List<VideoAlbum> navAlbums = new ArrayList<>();

    /**
     * 播放历史专辑列表
     */
    private List<VideoAlbum> historyAlbums = null;

    /**
     * 历史专辑是否需要刷新
     */
    private boolean historyChanged = false;
    /**
     * Set by the history events and consumed in onResume, where the category list is rebuilt only
     * if this flag is set.
     */
    private boolean rootHistoryChanged = false;

    /**
     * 大分类播放历史专辑列表
     */
    private List<VideoAlbum> rootHistoryAlbums = null;

    /**
     * Builds the fragment with a "root_id" argument of 1996.
     */
    public static RecommendFragment2 newInstance() {
        RecommendFragment2 fragment = new RecommendFragment2();

        Bundle args = new Bundle();
        args.putInt("root_id", 1996);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onLoadSuccess(JSONObject response, boolean isRefresh) {
        // A refresh empties both the adapter and loadedAlbums, so the duplicate filter below
        // starts from nothing and the whole page is kept.
        if (isRefresh) {
            if (null != albumAdapter) {
                albumAdapter.clear();
            }
            loadedAlbums.clear();
        }
        // The JSON is re-serialized and parsed into a model whose list part holds the page of
        // albums and whose optional nav part holds the categories.
        BaseModel<VideoAlbum, VideoAlbum> baseModel = JsonUtils.parseBaseModel(response.toString(), VideoAlbum.class,
                VideoAlbum.class);

        // Albums whose id is already in loadedAlbums are removed in place, so a page that overlaps
        // the previous one adds only new cards.
        removeLoaded(baseModel.list.data);

        // Recorded before history is mixed in, so loadedAlbums keeps only server albums; onResume
        // relies on this to rebuild the card list with fresh history.
        loadedAlbums.addAll(baseModel.list.data);

        // History is put at the front only when the list is first built or refreshed; later pages
        // just lose any album already shown as history, so a played album appears once.
        if (null == albumAdapter || isRefresh) {
            //给加载的资源赋值历史数据
            prependHistory(baseModel.list.data);
        } else {
            //给加载的资源取消重复的历史数据
            removeHistoryDuplicates(baseModel.list.data);
        }

        if (null == albumAdapter) {

            // The adapter takes the page list as its data, so the history entries prepended above
            // become the first cards.
            albumAdapter = new VideoAlbumAdapter(context, baseModel.list.data);
            albumAdapter.setPagingEnabled(false);
            // Three columns on a pad and two otherwise; the same count is given to the span lookup
            // so full-width rows such as the header fill the grid.
            GridLayoutManager lm = new GridLayoutManager(context, DensityUtils.isPad() ? 3 : 2);
            recyclerView.setLayoutManager(lm);
            recyclerView.addItemDecoration(new SpacingDecoration());
            lm.setSpanSizeLookup(albumAdapter.getSpanSizeLookup(DensityUtils.isPad() ? 3 : 2));
            recyclerView.setAdapter(albumAdapter);
            bindAdapter(albumAdapter);
            albumAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {

                    VideoAlbum album = albumAdapter.getItem(position);
                    // Both ids get the same value that newInstance stores in the arguments; pathId
                    // comes from the base class.
                    album.parentId = 1996;
                    album.rootid = 1996;
                    album.pathid = pathId;
                    if (!album.isHis){
                        album.from = "selected";
                    }else{
                        album.from = "selected_his";
                    }
                    album.vv = "vv_recommend";
                    List<VideoAlbum> videoAlbums = new ArrayList<>();
                    // Picks ten consecutive albums for the player. Example with 25 items: position
                    // 3 gives items 3 to 12. Position 20 would run past the end (20+9 is not below
                    // 25), so the last ten, 15 to 24, are used. With ten or fewer items the whole
                    // list is copied.
                    if (position + COLLAPSED_SIZE - 1 < albumAdapter.getCount()) {
                        for (int i = position; i < position + COLLAPSED_SIZE; i++) {
                            videoAlbums.add(albumAdapter.getItem(i));
                        }
                    } else {
                        if (albumAdapter.getCount() > COLLAPSED_SIZE) {
                            for (int i = albumAdapter.getCount() - COLLAPSED_SIZE; i < albumAdapter.getCount(); i++) {
                                videoAlbums.add(albumAdapter.getItem(i));
                            }
                        } else {
                            videoAlbums = new ArrayList<>(albumAdapter.getAllData());
                        }
                    }

                    PlayActivity.startVideoWithAlbums(context, album, videoAlbums);

                }
            });

            //显示大分类
            if (baseModel.hasNav()) {
                // The assignment makes albums and the nav list one object; navAlbums keeps the
                // categories before root history is inserted, and this order matters because
                // prependRootHistory changes albums in place.
                navAlbums.addAll(albums = baseModel.nav.data);
                prependRootHistory(albums);
                // The header is a grid of categories inflated once and bound through
                // setupHeaderGrid; it is added only when the first response has categories.
                albumAdapter.addHeader(new RecyclerArrayAdapter.HeaderCreator() {
                    @Override
                    public View onCreateView(ViewGroup parent) {

                        return LayoutInflater.from(context).inflate(R.layout.view_grid_head2, parent, false);
                    }

                    @Override
                    public void onBindView(View contentView) {
                        setupHeaderGrid(contentView);
                    }
                });
            }
        } else {
            // Later pages are appended below the existing cards, already filtered against loaded
            // albums and history.
            albumAdapter.addAll(baseModel.list.data); //续加卡片
        }

        // On refresh the category list is rebuilt with fresh root history and the adapter is
        // redrawn so the header grid shows it.
        if (isRefresh && baseModel.hasNav()) {
            //大分类数据更新
            navAlbums.clear();
            navAlbums.addAll(albums = baseModel.nav.data);
            prependRootHistory(albums);
            if (albumAdapter != null) {
                albumAdapter.notifyDataSetChanged();
            }
        }

        // Stops the load-more footer once the server reports no further pages.
        if (!baseModel.list.hasmore) {
            albumAdapter.stopMore();
        }
    }

    /**
     * Loads history only on first use; after that the cached list is reused until onResume reloads
     * it. Entries matching history are removed from source before history is inserted at index 0,
     * so each history album appears once, at the top.
     */
    private List<VideoAlbum> prependHistory(List<VideoAlbum> source) {
        if (null == historyAlbums) {
            loadHistory();
        }
        removeHistoryDuplicates(source);
        if (historyAlbums != null && historyAlbums.size() > 0) {
            source.addAll(0, historyAlbums);
        }
        return source;
    }

    /**
     * Removes from albumList each category whose id matches a root-history album, copying that
     * category's cid onto the history album. Index ii steps back after a removal so the element
     * shifted into that slot is checked too. The whole step is skipped when there is no root
     * history.
     */
    private void markRootHistory(List<VideoAlbum> albumList) {
        if (rootHistoryAlbums.size() > 0) {
            for (int ii = 0; ii < albumList.size(); ++ii) {
                for (int jj = 0; jj < rootHistoryAlbums.size(); ++jj) {
                    if (albumList.get(ii).id == rootHistoryAlbums.get(jj).id) {
                        //从加载列表中删除，加到最前面
                        VideoAlbum album = albumList.remove(ii);
                        rootHistoryAlbums.get(jj).cid = album.cid;

                        --ii;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Same pattern as prependHistory for categories: load root history once, drop matching
     * categories, then insert the history albums at the front.
     */
    private List<VideoAlbum> prependRootHistory(List<VideoAlbum> source) {
        if (null == rootHistoryAlbums) {
            loadRootHistory();
        }
        markRootHistory(source);
        if (rootHistoryAlbums != null && rootHistoryAlbums.size() > 0) {
            source.addAll(0, rootHistoryAlbums);
        }
        return source;
    }

    /**
     * Nested scan against loadedAlbums; on a match the current element is removed and ii is
     * decremented so the next element, now at the same index, is not skipped. Cost grows with page
     * size times the number of loaded albums.
     */
    private void removeLoaded(List<VideoAlbum> source) {
        for (int ii = 0; ii < source.size(); ++ii) {
            for (int jj = 0; jj < loadedAlbums.size(); ++jj) {
                if (source.get(ii).id == loadedAlbums.get(jj).id) {
                    //删除已加载过的相同id资源
                    source.remove(ii);
                    --ii;
                    break;
                }
            }
        }
    }

    /**
     * Requires historyAlbums to be loaded already; matches by id and removes in place using the
     * same step-back on ii as removeLoaded.
     */
    private List<VideoAlbum> removeHistoryDuplicates(List<VideoAlbum> source) {
        if (historyAlbums.size() > 0) {
            for (int ii = 0; ii < source.size(); ++ii) {
                for (int jj = 0; jj < historyAlbums.size(); ++jj) {
                    if (source.get(ii).id == historyAlbums.get(jj).id) {
                        //删除与历史相同id的资源
                        source.remove(ii);
                        --ii;
                        break;
                    }
                }
            }
        }
        return source;
    }

    /**
     * Reuses or creates the list, then reads at most ten root-level history beans and keeps at
     * most three albums.
     */
    private void loadRootHistory() {
        if (null != rootHistoryAlbums) {
            rootHistoryAlbums.clear();
        } else {
            rootHistoryAlbums = new ArrayList();
        }
        List<CommonBean> tempList = DatabaseManager.getInstance().getDataHelper().getBeansByRoot(ROOT_ID, COLLAPSED_SIZE);
        if (tempList != null) {
            for (int ii = 0; ii < tempList.size(); ++ii) {
                int albumId = 0;
                try {
                    // A guid that is not a number leaves albumId at 0 for the duplicate check
                    // below.
                    albumId = Integer.parseInt(tempList.get(ii).guid);
                } catch (Exception e) {
                }
                boolean dup = false;
                // A bean is skipped when an album already collected has an id equal to its parsed
                // guid.
                for (int jj = 0; jj < rootHistoryAlbums.size(); ++jj) {
                    if (rootHistoryAlbums.get(jj).id == albumId) {
                        dup = true;
                        break;
                    }
                }
                if (!dup) {
                    VideoAlbum album = VideoAlbum.fromCommonBean(tempList.get(ii));
                    album.isHis = true;
                    // Each kept entry is re-keyed to its parent: id, picture and name are taken
                    // from parentId, pImgUrl and pName, so the header cell shows and opens the
                    // parent category.
                    album.id = album.parentId;
                    album.pic = album.pImgUrl;
                    album.name = album.pName;
                    rootHistoryAlbums.add(album);
                    if (rootHistoryAlbums.size() >= 3) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Replaces the cached play history with the beans the database helper returns for 2, each
     * wrapped as an album flagged isHis so cards can be told apart when clicked.
     */
    private void loadHistory() {
        if (null != historyAlbums) {
            historyAlbums.clear();
        } else {
            historyAlbums = new ArrayList<>();
        }
        List<CommonBean> tempList = DatabaseManager.getInstance().getDataHelper().getHistory(2);
        if (tempList != null) {
            for (int ii = 0; ii < tempList.size(); ++ii) {
                VideoAlbum album = VideoAlbum.fromCommonBean(tempList.get(ii));
                album.isHis = true;
                historyAlbums.add(album);
            }
        }
    }

    private void setupHeaderGrid(View contentView) {
        GridView grid = (GridView) contentView;
        headerAdapter = new HeaderAdapter();
        grid.setAdapter(headerAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Mirrors HeaderAdapter's layout. Folded with more than ten categories, position 9
                // is the expand cell. Expanded, the position equal to albums.size() is the fold
                // cell. Example with 14 categories: folded, a tap at 9 expands; expanded, a tap at
                // 14 folds. Every other position opens that category.
                if (albums.size() > COLLAPSED_SIZE) {
                    if (!headerAdapter.isExpanded()) {
                        if (position >= COLLAPSED_SIZE - 1) {
                            headerAdapter.setExpanded(true);
                            return;
                        }
                    } else if (position >= albums.size()) {
                        headerAdapter.setExpanded(false);
                        return;
                    }
                }

                VideoAlbum album = albums.get(position);
                album.from = "selected";
                // Categories opened from here are tagged with ROOT_ID, the same root the history
                // events are matched against.
                album.rootid = ROOT_ID;
                Intent intent = new Intent(context, AlbumListActivity.class);
                intent.putExtra("videoAlbum", album);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds from a copy of loadedAlbums so the stored list stays free of history; the copy
        // gets the reloaded history in front and becomes the adapter's data.
        if (historyChanged) {
            loadHistory();
            albumAdapter.clear();
            List<VideoAlbum> source = prependHistory(new ArrayList<>(loadedAlbums));
            albumAdapter.setData(source);
            historyChanged = false;
        }
        if (rootHistoryChanged) {
            loadRootHistory();
            // The header reads albums directly, so replacing it with a fresh copy of navAlbums
            // plus reloaded root history and notifying is enough to redraw the grid.
            albums = prependRootHistory(new ArrayList<>(navAlbums));
            if (headerAdapter != null) {
                headerAdapter.notifyDataSetChanged();
            }
            rootHistoryChanged = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddHis(BeanEventFlags.FlaggedBeanEvent event) {
        if (null == albumAdapter) {
            return;
        }
        if (event != null && event.getBean() != null) {
            if (null != loadedAlbums) {
                historyChanged = true;
                // The category history is marked stale only when the bean belongs to ROOT_ID.
                if (ROOT_ID == event.getBean().rootId) {
                    rootHistoryChanged = true;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelHis(BeanEventFlags.ClosedEvent event) {
        if (null == albumAdapter) {
            return;
        }
        if (event != null) {
            historyChanged = true;
            rootHistoryChanged = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Backs the header GridView straight from albums and builds a fresh cell for every call to
     * getView. getItem and getItemId are placeholders because clicks index albums directly.
     */
    private class HeaderAdapter extends BaseAdapter {

        private boolean expanded = false;

        /**
         * Notifying makes the grid call getCount again and switch between the folded and expanded
         * layouts.
         */
        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (null == albums) {
                return 0;
            }
            // Folded with more than ten categories, ten cells are shown: nine categories and the
            // expand cell. Expanded, one extra cell is added after all categories to hold the fold
            // button. Example: 14 categories give 10 cells folded and 15 expanded.
            if (albums.size() <= COLLAPSED_SIZE) {
                return albums.size();
            } else if (albums.size() > COLLAPSED_SIZE && !expanded) {
                //大于COLLAPSED_SIZE且不展开，显示COLLAPSED_SIZE个
                return COLLAPSED_SIZE;
            } else {
                //大于COLLAPSED_SIZE且展开，最后多显示一个
                return albums.size() + 1;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = LayoutInflater.from(context);
            View recItemView = inflater.inflate(R.layout.item_head2, parent, false);
            ImageView ivClassify = recItemView.findViewById(R.id.iv_classify);
            TextView tvClassify = recItemView.findViewById(R.id.tv_classify);
            ImageView ivHis = recItemView.findViewById(R.id.iv_his);
            // The control cells are checked before albums.get, because their positions, 9 when
            // folded and albums.size() when expanded, either hide a category or lie past the end
            // of the list.
            if (albums.size() > COLLAPSED_SIZE) {
                if (expanded) {
                    if (position >= albums.size()) {
                        tvClassify.setText(R.string.fold);
                        ivClassify.setImageResource(R.drawable.fold);
                        ivHis.setVisibility(View.GONE);
                        return recItemView;
                    }
                } else if (position == COLLAPSED_SIZE - 1) {
                    tvClassify.setText(R.string.expand);
                    ivClassify.setImageResource(R.drawable.expand);
                    ivHis.setVisibility(View.GONE);
                    return recItemView;
                }
            }
            VideoAlbum album = albums.get(position);
            tvClassify.setText(album.name);
            Glide.with(context).load(album.pic).apply(new RequestOptions().placeholder(R.drawable.default_album)).into(ivClassify);
            // The history badge is shown only for entries inserted from root history.
            ivHis.setVisibility(album.isHis ? View.VISIBLE : View.GONE);

            return recItemView;
        }

        public boolean isExpanded() {
            return expanded;
        }

    }

    /**
     * Spaces the cards by column, taking into account whether the adapter has a header at position
     * 0. Left-column cards get a wide outer margin, and only the first card row, or the header,
     * gets the smaller top gap.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (DensityUtils.isPad()) {
                if (albumAdapter.getHeaderCount() == 0) {
                    // Pad with no header: positions 0 to 2 form the first row and position % 3
                    // gives the column, 0 being the left column.
                    if (parent.getChildAdapterPosition(view) < 3) {
                        outRect.top = DensityUtils.dpToPx(context, 8f);
                    } else {
                        outRect.top = DensityUtils.dpToPx(context, 20f);
                    }
                    if (parent.getChildAdapterPosition(view) % 3 == 0) {
                        outRect.left = DensityUtils.dpToPx(context, 16f);
                        outRect.right = DensityUtils.dpToPx(context, 4f);
                    } else if (parent.getChildAdapterPosition(view) % 3 == 1) {
                        outRect.left = DensityUtils.dpToPx(context, 10f);
                        outRect.right = DensityUtils.dpToPx(context, 10f);
                    } else {
                        outRect.left = DensityUtils.dpToPx(context, 4f);
                        outRect.right = DensityUtils.dpToPx(context, 16f);
                    }
                } else {
                    // Pad with a header: position 0 is the header, so columns shift by one.
                    // Example: position 4 is the fourth card, and 4 % 3 == 1 puts it in the left
                    // column.
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.top = DensityUtils.dpToPx(context, 8f);
                    } else {
                        outRect.top = DensityUtils.dpToPx(context, 20f);
                    }
                    if (parent.getChildAdapterPosition(view) % 3 == 1) {
                        outRect.left = DensityUtils.dpToPx(context, 16f);
                        outRect.right = DensityUtils.dpToPx(context, 4f);
                    } else if (parent.getChildAdapterPosition(view) % 3 == 2) {
                        outRect.left = DensityUtils.dpToPx(context, 10f);
                        outRect.right = DensityUtils.dpToPx(context, 10f);
                    } else {
                        outRect.left = DensityUtils.dpToPx(context, 4f);
                        outRect.right = DensityUtils.dpToPx(context, 16f);
                    }
                }
                return;
            }

            // Phone, two columns, no header: positions 0 and 1 are the first row, and even
            // positions are left cards with 16dp outside and 7dp inside.
            if (albumAdapter.getHeaderCount() == 0) {
                if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) {
                    outRect.top = DensityUtils.dpToPx(context, 8f);
                } else {
                    outRect.top = DensityUtils.dpToPx(context, 20f);
                }
                if (parent.getChildAdapterPosition(view) % 2 == 0) {
                    outRect.left = DensityUtils.dpToPx(context, 16f);
                    outRect.right = DensityUtils.dpToPx(context, 7f);
                } else {
                    outRect.left = DensityUtils.dpToPx(context, 7f);
                    outRect.right = DensityUtils.dpToPx(context, 16f);
                }
            } else if (albumAdapter.getHeaderCount() == 1) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = DensityUtils.dpToPx(context, 8f);
                } else {
                    outRect.top = DensityUtils.dpToPx(context, 20f);
                }
                int pos = parent.getChildAdapterPosition(view);
                if (pos > 0) {
                    if (pos % 2 == 0) {
                        outRect.left = DensityUtils.dpToPx(context, 7f);
                        outRect.right = DensityUtils.dpToPx(context, 16f);
                    } else {
                        outRect.left = DensityUtils.dpToPx(context, 16f);
                        outRect.right = DensityUtils.dpToPx(context, 7f);
                    }
                }
            }
        }
    }
}
