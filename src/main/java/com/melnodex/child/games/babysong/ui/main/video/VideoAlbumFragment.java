/*
 * Shows a paged grid of video albums in a RecyclerView, optionally topped by a five-column grid of
 * navigation albums and led by the most recent history album for the same rootId. Each page
 * arrives in onLoadSuccess, which parses it (a custom JSON shape in cartoon-star mode, the shared
 * base model otherwise) and records the raw items in loadedAlbums. It then merges the history
 * entry and, on the first page only, builds the adapter, layout manager, decoration and click
 * handling. EventBus history events only set historyChanged, and onResume then rebuilds the list
 * from loadedAlbums with freshly loaded history. Clicks copy parent, root, path and source data
 * onto the album before opening AlbumListActivity or PlayActivity.
 */
package com.melnodex.child.games.babysong.ui.main.video;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.BaseModel;
import com.melnodex.child.games.babysong.model.ListModel;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.base.ListPageFragment;
import com.melnodex.child.games.babysong.ui.base.PageContract;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class VideoAlbumFragment extends ListPageFragment {

    /**
     * Created by the first page that reaches the end of onLoadSuccess and null until then; the
     * event handlers and the history logic use null to tell that the grid does not exist yet.
     */
    private VideoAlbumAdapter adapter4;

    /**
     * Album this list is nested under, read from the videoAlbum argument; when null, clicked
     * albums take rootId as their parent and root instead.
     */
    private VideoAlbum parentAlbum;

    /**
     * Header navigation albums from the response's nav data, replaced on each refresh and read by
     * position in the header grid, which shows at most the first 10.
     */
    private List<VideoAlbum> navAlbums;

    public boolean delayLoad = true;


    /**
     * Source tag copied onto clicked albums when there is no parent album; a non-empty fr argument
     * replaces this default.
     */
    private String from = "a";
    //是否显示上次播放
    public boolean showHistory = true;

    public boolean showNav = false;

    public boolean isCartoonStar = false;

    public String cartoonTag = "";


    /**
     * Set by the history event handlers and consumed in onResume, so the grid is rebuilt once per
     * return to the screen rather than once per event.
     */
    private boolean historyChanged = false;


    public boolean uploadName = false;

    public boolean historyVideo = false;

    /**
     * Most recent history entry for rootId, marked isHis; null when the database holds none for
     * this root.
     */
    private VideoAlbum historyAlbum = null;

    /**
     * Every server item received since the last refresh, stored before the history merge so
     * onResume can rebuild the list from it.
     */
    private List<VideoAlbum> loadedAlbums = new ArrayList<>();

    //添加最新播放记录记录
    private List<VideoAlbum> prependHistory(List<VideoAlbum> ls) {
        // The history album is read from the database only on first use here; onResume reloads it
        // on its own when history has changed.
        if (historyAlbum == null) {
            loadHistoryAlbum();
        }
        // The server copy of the history album is removed first so the album is not listed twice;
        // the same list is then mutated in place and returned.
        removeHistoryDuplicate(ls);
        if (historyAlbum != null) {
            ls.add(0, historyAlbum);
        }
        return ls;
    }

    private List<VideoAlbum> removeHistoryDuplicate(List<VideoAlbum> ls) {
        if (historyAlbum == null) {
            return ls;
        }
        // Only the first item with a matching id is removed, and the loop breaks right after, so
        // indexes shifted by the removal are never visited.
        for (int i = 0; i < ls.size(); i++) {
            if (ls.get(i).id == historyAlbum.id) {
                // The server copy's name and pic are carried onto the history entry, so it shows
                // the current title and cover rather than the stored ones.
                VideoAlbum item = ls.remove(i);
                //rem cover
                historyAlbum.name = item.name;
                historyAlbum.pic = item.pic;
                break;
            }
        }
        return ls;
    }


    private void loadHistoryAlbum() {
        // Cleared first so that, when the database no longer holds an entry for rootId, a stale
        // history album is dropped rather than kept.
        historyAlbum = null;
        // Only the first bean returned for this root is turned into the history album.
        List<CommonBean> aids = DatabaseManager.getInstance().getDataHelper().getBeansByRoot(rootId, 1);
        if (aids != null && aids.size() > 0) {
            historyAlbum = VideoAlbum.fromCommonBean(aids.get(0));
            historyAlbum.isHis = true;
        }
    }

    /**
     * Feeds the header GridView from navAlbums, capped at 10 cells, which is two rows at five
     * columns; the click handler reads navAlbums directly instead of using getItem or getItemId.
     */
    private class HeadNavAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (navAlbums == null) {
                return 0;
            } else if (navAlbums.size() > 10) {
                return 10;
            } else {
                return navAlbums.size();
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
            View headView = LayoutInflater.from(context).inflate(R.layout.item_head2, parent, false);
            ImageView iconView = headView.findViewById(R.id.iv_classify);
            TextView textView = headView.findViewById(R.id.tv_classify);
            textView.setText(navAlbums.get(position).name);
            Glide.with(context).load(navAlbums.get(position).pic).apply(new RequestOptions().placeholder(R.drawable.default_album)).into(iconView);
            return headView;
        }
    }


    /**
     * Expects the header root view to be a GridView; since this runs from the header's onBindView,
     * the adapter and click listener are set again on each bind.
     */
    private void setupHeadGrid(View headView) {
        GridView gridView = (GridView) headView;
        gridView.setAdapter(new HeadNavAdapter());
        gridView.setNumColumns(5);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The nav album object itself is given parent, root, path and source fields before
                // it goes into the intent, so these values travel with the extra.
                VideoAlbum album = navAlbums.get(position);
                Intent intent = new Intent(context, AlbumListActivity.class);
                album.pathid = pathId;
                if (parentAlbum == null) {
                    album.parentId = rootId;
                    album.rootid = rootId;
                    album.from = from;
                } else {
                    album.parentId = parentAlbum.id;
                    album.rootid = parentAlbum.rootid;
                    album.pImgUrl = parentAlbum.pic;
                    album.pName = parentAlbum.name;
                    album.from = parentAlbum.from;
                }

                // When rootId is 1999, the album's statistics keys are replaced with the
                // cartoon-star keys.
                if (rootId == 1999) {
                    album.pv_key = "pv_cartoonstar_album";
                    album.ev_key = "ev_cartoonstar_album_click";
                    album.vv = "vv_cartoonstar_album";
                }

                intent.putExtra("videoAlbum", album);
                startActivity(intent);

                Bundle bundle = getArguments();

                if (bundle == null) {
                    return;
                }

                String clickUmengId = bundle.getString("head_umeng_id");


            }
        });
    }

    public static VideoAlbumFragment newInstance() {
        VideoAlbumFragment fragment = new VideoAlbumFragment();
        fragment.loaded = false;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Arguments are optional; without them parentAlbum stays null and from keeps its default.
        if (args != null) {
            parentAlbum = (VideoAlbum) args.getSerializable("videoAlbum");
            String fr = args.getString("fr");
            if (!TextUtils.isEmpty(fr)) {
                from = fr;
            }
        }

    }

    @Override
    protected PageContract.PageLoader createPageLoader() {
        // Cartoon-star mode loads through VideoListLoader filtered by cartoonTag, and its
        // responses use the JSON shape parsed specially in onLoadSuccess.
        if (isCartoonStar) {
            return new VideoListLoader(this, cartoonTag);
        }

        return super.createPageLoader();
    }

    @Override
    public void onLoadSuccess(JSONObject jsonObject, boolean isRefresh) {
        // A refresh empties both the adapter and loadedAlbums, so the new first page replaces the
        // grid instead of extending it.
        if (isRefresh) {
            if (adapter4 != null) {
                adapter4.clear();
            }
            loadedAlbums.clear();
        }

        BaseModel<VideoAlbum, VideoAlbum> baseModel;

        //动漫明星页面
        if (isCartoonStar) {

            baseModel = new BaseModel<>();

            // Any parsing failure here is caught and ignored; if list was not set by then, the
            // null check below ends the method.
            try {
                String cdnhost = jsonObject.getString("cdnhost");

                JSONArray array = jsonObject.getJSONArray("list");

                // Only the first element of the outer list is read, carrying hasmore and the inner
                // album list; an empty outer list leaves baseModel.list null.
                if (array != null && array.length() > 0) {

                    JSONObject obj = array.getJSONObject(0);

                    int hasmore = obj.getInt("hasmore");

                    JSONArray subArray = obj.getJSONArray("list");

                    List<VideoAlbum> albums = JsonUtils.getObjects(subArray.toString(), VideoAlbum.class);

                    if (albums == null) {
                        albums = new ArrayList<>();
                    }

                    // Every album receives the response-level cdnhost through setCDNHost.
                    for (int i = 0; i < albums.size(); i++) {
                        albums.get(i).setCDNHost(cdnhost);
                    }

                    ListModel<VideoAlbum> listModel = new ListModel<>();

                    baseModel.list = listModel;

                    // Only the value 1 counts as more pages being available.
                    baseModel.list.hasmore = hasmore == 1 ? true : false;

                    listModel.data = albums;
                }

            } catch (Exception e) {
            }

        } else {
            baseModel = JsonUtils.parseBaseModel(jsonObject.toString(), VideoAlbum.class, VideoAlbum.class);
        }

        // An unparseable page shows nothing; on a refresh the grid has already been cleared above,
        // so it stays empty.
        if (baseModel == null || baseModel.list == null) {
            return;
        }

        // Raw items are stored before the history merge, so loadedAlbums never holds the history
        // entry but may still hold the item it duplicates; onResume removes that duplicate again.
        loadedAlbums.addAll(baseModel.list.data);

        if (showHistory) {
            // The history entry leads only the first page or a refreshed page; later pages merely
            // drop their copy of that album.
            if (adapter4 == null || isRefresh) {
                prependHistory(baseModel.list.data);
            } else {
                removeHistoryDuplicate(baseModel.list.data);
            }

        }

        if (adapter4 != null) {
            adapter4.addAll(baseModel.list.data);
        } else {
            adapter4 = new VideoAlbumAdapter(context, baseModel.list.data);
            // Two columns on phones and three on pads; the adapter's span-size lookup is given the
            // same count so it matches the manager.
            GridLayoutManager mgr = new GridLayoutManager(context, DensityUtils.isPad() ? 3 : 2);
            recyclerView.setLayoutManager(mgr);
            // The decoration is added only when the adapter is created, so spacing is not stacked
            // up on later pages.
            recyclerView.addItemDecoration(new GridSpacingDecoration());
            mgr.setSpanSizeLookup(adapter4.getSpanSizeLookup(DensityUtils.isPad() ? 3 : 2));
            recyclerView.setAdapter(adapter4);
            bindAdapter(adapter4);

            adapter4.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int pos) {
                    // The clicked item is changed in place, so these fields stay on the adapter's
                    // album object.
                    VideoAlbum album = adapter4.getItem(pos);
                    if (parentAlbum != null) {
                        album.parentId = parentAlbum.id;
                        album.rootid = parentAlbum.rootid;
                        album.pImgUrl = parentAlbum.pic;
                        album.pName = parentAlbum.name;
                        album.from = parentAlbum.from;
                    } else {
                        album.parentId = rootId;
                        album.rootid = rootId;
                        album.from = from;
                    }
                    // The from field is reassigned above on every click, so the history suffix
                    // added next never accumulates across repeated clicks.
                    album.pathid = pathId;
                    // 播放历史的专辑，采用新的统计方式from;
                    if (album.isHis) album.from += "_history";

                    Bundle bundle = getArguments();

                    if (bundle != null) {

                        String uClickId = bundle.getString("list_click_umeng_id");
                        String vv = bundle.getString("umeng_vv");

                        // A non-empty umeng_vv argument replaces the album's vv key and also sets
                        // isUploadName from uploadName; otherwise both are left as they were.
                        if (!TextUtils.isEmpty(vv)) {
                            album.vv = vv;
                            album.isUploadName = uploadName;
                        }
                    }

                    // Up to 10 albums go to the player: the ten starting at the clicked one if
                    // they exist, else the last ten, else everything. With 25 items, pos 3 gives
                    // items 3 to 12 and pos 20 gives items 15 to 24; with 8 items all 8 are
                    // passed.
                    List<VideoAlbum> nextAlbums = new ArrayList<>();
                    if (pos + 9 < adapter4.getCount()) {
                        for (int i = pos; i < pos + 10; i++) {
                            nextAlbums.add(adapter4.getItem(i));
                        }
                    } else if (adapter4.getCount() > 10) {
                        for (int i = adapter4.getCount() - 10; i < adapter4.getCount(); i++) {
                            nextAlbums.add(adapter4.getItem(i));
                        }
                    } else {
                        nextAlbums = new ArrayList<>(adapter4.getAllData());
                    }

                    PlayActivity.startVideoWithAlbums(context, album, nextAlbums);

                }
            });


            // The header is attached only when the adapter is first created; later refreshes only
            // swap navAlbums and notify the adapter.
            if (showNav && baseModel.hasNav()) {

                navAlbums = baseModel.nav.data;
                adapter4.addHeader(new RecyclerArrayAdapter.HeaderCreator() {
                    @Override
                    public View onCreateView(ViewGroup parent) {
                        return LayoutInflater.from(VideoAlbumFragment.this.context).inflate(R.layout.view_game_head, parent, false);
                    }

                    @Override
                    public void onBindView(View headerView) {
                        setupHeadGrid(headerView);
                    }
                });

            }
        }

        if (isRefresh) {
            if (showNav && baseModel.hasNav()) {
                navAlbums = baseModel.nav.data;
                if (adapter4 != null) adapter4.notifyDataSetChanged();
            }
        }

        // adapter4 is set by this point because the branch above creates it when missing;
        // load-more stops once the server reports no further pages.
        if (!baseModel.list.hasmore) {
            adapter4.stopMore();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter4 is set whenever historyChanged is true, since both event handlers ignore events
        // until the adapter exists.
        if (historyChanged) {
            loadHistoryAlbum();
            // A copy of loadedAlbums is merged, so prependHistory's in-place changes leave the
            // stored raw list intact.
            List<VideoAlbum> origin = new ArrayList<>(loadedAlbums);
            List<VideoAlbum> list = prependHistory(origin);
            adapter4.setData(list);
            historyChanged = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddHis(BeanEventFlags.FlaggedBeanEvent event) {
        if (!this.showHistory) return;
        if (adapter4 == null || event == null || event.getBean() == null) return;
        // Only additions under this fragment's rootId mark history as changed.
        if (event.getBean().rootId != this.rootId) return;
        historyChanged = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelHis(BeanEventFlags.ClosedEvent event) {
        if (!this.showHistory) return;
        // Unlike onAddHis, any closed event marks history as changed, whatever its root.
        if (adapter4 == null || event == null) return;
        historyChanged = true;
    }

    @Override
    public boolean shouldDelayLoad() {
        return delayLoad;
    }

    @Override
    protected boolean useDelayOnShow() {
        return true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser || context == null) {
            return;
        }
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        String umeng_id = bundle.getString("umeng_id");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }


    /**
     * Spaces cells by adapter position: the first item row gets a smaller top margin (14dp when
     * history is shown, else 8dp) and later rows 20dp, while outer columns get 16dp on their outer
     * side.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            if (DensityUtils.isPad()) {
                // Pad with no header: position % 3 gives the column directly, 0 being the left
                // column.
                if (adapter4.getHeaderCount() == 0) {
                    if (parent.getChildAdapterPosition(view) < 3) {
                        outRect.top = DensityUtils.dpToPx(context, showHistory ? 14 : 8);
                    } else {
                        outRect.top = DensityUtils.dpToPx(context, 20);
                    }
                    if (parent.getChildAdapterPosition(view) % 3 == 0) {
                        outRect.left = DensityUtils.dpToPx(context, 16);
                        outRect.right = DensityUtils.dpToPx(context, 4);
                    } else if (parent.getChildAdapterPosition(view) % 3 == 1) {
                        outRect.left = DensityUtils.dpToPx(context, 10);
                        outRect.right = DensityUtils.dpToPx(context, 10);
                    } else {
                        outRect.left = DensityUtils.dpToPx(context, 4);
                        outRect.right = DensityUtils.dpToPx(context, 16);
                    }
                } else {
                    // With a header at position 0, items are shifted by one, so pos % 3 == 1 is
                    // the left column and only the header gets the first-row top margin; for
                    // example, pos 4 is the left column.
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.top = DensityUtils.dpToPx(context, showHistory ? 14 : 8);
                    } else {
                        outRect.top = DensityUtils.dpToPx(context, 20);
                    }
                    if (parent.getChildAdapterPosition(view) % 3 == 1) {
                        outRect.left = DensityUtils.dpToPx(context, 16);
                        outRect.right = DensityUtils.dpToPx(context, 4);
                    } else if (parent.getChildAdapterPosition(view) % 3 == 2) {
                        outRect.left = DensityUtils.dpToPx(context, 10);
                        outRect.right = DensityUtils.dpToPx(context, 10);
                    } else {
                        outRect.left = DensityUtils.dpToPx(context, 4);
                        outRect.right = DensityUtils.dpToPx(context, 16);
                    }
                }
            } else {
                if (adapter4.getHeaderCount() == 0) {
                    // Phone with no header: positions 0 and 1 form the first row, and even
                    // positions are the left column.
                    if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) {
                        outRect.top = DensityUtils.dpToPx(context, showHistory ? 14 : 8);
                    } else {
                        outRect.top = DensityUtils.dpToPx(context, 20);
                    }
                    if (parent.getChildAdapterPosition(view) % 2 == 0) {
                        outRect.left = DensityUtils.dpToPx(context, 16);
                        outRect.right = DensityUtils.dpToPx(context, 7);
                    } else {
                        outRect.left = DensityUtils.dpToPx(context, 7);
                        outRect.right = DensityUtils.dpToPx(context, 16);
                    }
                } else if (adapter4.getHeaderCount() == 1) {
                    // Phone with one header: the header at 0 gets only a top margin, and since
                    // items start at 1, odd positions are the left column, so pos 3 gets 16dp left
                    // and 7dp right. With more than one header no offsets are set.
                    if (parent.getChildAdapterPosition(view) == 0) {
                        outRect.top = DensityUtils.dpToPx(context, showHistory ? 14 : 8);
                    } else {
                        outRect.top = DensityUtils.dpToPx(context, 20);
                    }
                    int pos = parent.getChildAdapterPosition(view);
                    if (pos > 0) {
                        if (pos % 2 == 0) {
                            outRect.left = DensityUtils.dpToPx(context, 7);
                            outRect.right = DensityUtils.dpToPx(context, 16);
                        } else {
                            outRect.left = DensityUtils.dpToPx(context, 16);
                            outRect.right = DensityUtils.dpToPx(context, 7);
                        }
                    }
                }
            }

        }

    }

}
