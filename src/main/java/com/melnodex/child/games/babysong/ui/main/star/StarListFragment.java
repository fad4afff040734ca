/*
 * Shows paged cartoon star data in a grid, with up to three recently viewed stars pinned at the
 * front and marked by a badge. onLoadSuccess parses each page and keeps the raw pages in allStars.
 * It then merges history in through prependHistory or removeHistoryDuplicates, and on the first
 * page it creates StarAdapter with its grid layout. loadHistory fills historyStars from the
 * database; the event handlers only set historyChanged, and onResume rebuilds the whole list from
 * allStars when that flag is set. Tapping a cell opens AlbumListActivity with a VideoAlbum tagged
 * by whether the star came from history.
 */
package com.melnodex.child.games.babysong.ui.main.star;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.BaseModel;
import com.melnodex.child.games.babysong.model.CartoonStar;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.base.ListPageFragment;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.games.babysong.ui.main.video.album.AlbumListActivity;
import app.display.DensityUtils;
import com.melnodex.child.games.babysong.utils.JsonUtils;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.messagemgr.events.BeanEventFlags;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class StarListFragment extends ListPageFragment {
    public static final String TAG = StarListFragment.class.getSimpleName();
    /**
     * Passed as VideoAlbum.from for stars from the server list; FR_STAR_HIS is passed for stars
     * taken from history.
     */
    public static final String FR_STAR = "cartoon_star";
    public static final String FR_STAR_HIS = "cartoon_star_his";
    private StarAdapter adapter3;
    /**
     * Holds every loaded page exactly as received, before history is merged in, so onResume can
     * rebuild the list with a fresh history block.
     */
    private List<CartoonStar> allStars = new ArrayList<>();
    private List<CartoonStar> historyStars = new ArrayList<>();
    /**
     * Set by the event handlers and consumed in onResume, so any number of history changes made
     * while another screen is open cause a single rebuild on return.
     */
    private boolean historyChanged = false;
    /**
     * Mutates and returns the given list. History is loaded only when none is cached, entries
     * matching a history id are stripped, and then the history stars go to the front. Example:
     * page ids [4, 7, 9] with history ids [7] become [7 (history), 4, 9].
     */
    private List<CartoonStar> prependHistory(List<CartoonStar> starList) {
        if (historyStars.size() == 0) {
            loadHistory();
        }
        removeHistoryDuplicates(starList);
        starList.addAll(0, historyStars);
        return starList;
    }

    /**
     * Removes, in place, every entry whose id matches a history star; nothing is removed when
     * history is empty.
     */
    private List<CartoonStar> removeHistoryDuplicates(List<CartoonStar> starList) {
        if (historyStars.size() > 0) {
            for (int i = 0; i < starList.size(); i++) {
                boolean isHis = false;
                for (int j = 0; j < historyStars.size(); j++) {
                    if (starList.get(i).id == historyStars.get(j).id) {
                        isHis = true;
                        break;
                    }
                }
                if (isHis) {
                    starList.remove(i);
                    // Steps back after a removal because the next element has shifted into index
                    // i; without this, the second of two adjacent matches would be skipped.
                    // Example: ids [5, 7, 7] with history [7]: at i=1 the first 7 is removed, i
                    // returns to 1, and the second 7 is removed too.
                    i--;
                }
            }
        }
        return starList;
    }

    /**
     * Rebuilds historyStars from the database beans for rootId. It skips any bean whose parsed
     * guid matches an id already kept and stops once three stars are kept.
     */
    private void loadHistory() {
        historyStars.clear();
        List<CommonBean> historyList = DatabaseManager.getInstance()
                .getDataHelper().getBeansByRoot(rootId, 10);
        if (null != historyList && historyList.size() > 0) {
            for (int i = 0; i < historyList.size(); i++) {
                //判断是否有重复历史记录
                boolean isExist = false;
                for (int j = 0; j < historyStars.size(); j++) {
                    int currentId = 0;
                    try {
                        // A guid that does not parse leaves currentId at 0, so that bean is
                        // compared as id 0.
                        currentId = Integer.parseInt(historyList.get(i).guid);
                    } catch (Exception e) {
                    }
                    if (historyStars.get(j).id == currentId) {
                        isExist = true;
                        break;
                    }
                }
                // The first bean is always kept, because the inner loop has nothing to compare
                // against yet.
                if (!isExist) {
                    CartoonStar star = CartoonStar.fromCommonBean(historyList.get(i));
                    star.isHis = true;
                    historyStars.add(star);
                    // Returns early so that at most three history stars are shown, even when the
                    // query returns more beans.
                    if (historyStars.size() >= 3) {
                        return;
                    }
                }
            }
        }
    }

    public static StarListFragment newInstance() {
        Bundle args = new Bundle();
        // The same root id literal that onAddHis filters events on.
        args.putInt("root_id", 49);
        StarListFragment fragment = new StarListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int frg_margin_top = getResources().getDimensionPixelSize(R.dimen.frg_margin_top);
        // Pushes the list down by the frg_margin_top dimension and leaves the sides and bottom at
        // zero.
        setContentPadding(0, frg_margin_top, 0, 0);
    }

    @Override
    public void onLoadSuccess(JSONObject jsonObject, boolean isRefresh) {
        BaseModel model = JsonUtils.parseBaseModel(jsonObject.toString(), CartoonStar.class);
        if (isRefresh) {
            if (adapter3 != null) {
                adapter3.clear();
            }
            allStars.clear();
        }
        // Copied before model.list.data is mutated below, so allStars never holds the history
        // entries inserted into the page.
        allStars.addAll(model.list.data);
        // An appended page only needs its duplicates stripped, because the history stars already
        // sit at the top of the adapter. The first load and every refresh get the history block
        // prepended.
        if (adapter3 != null && !isRefresh) {
            removeHistoryDuplicates(model.list.data);
        } else {
            prependHistory(model.list.data);
        }
        if (adapter3 == null) {
            adapter3 = new StarAdapter(context, model.list.data);
            // Four columns on a tablet and three otherwise; the span lookup and
            // GridSpacingDecoration use the same count.
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(context, DensityUtils.isPad() ? 4 : 3);
            recyclerView.setLayoutManager(gridLayoutManager);
            recyclerView.addItemDecoration(new GridSpacingDecoration());
            gridLayoutManager.setSpanSizeLookup(adapter3.getSpanSizeLookup(DensityUtils.isPad() ? 4 : 3));
            recyclerView.setAdapter(adapter3);
            bindAdapter(adapter3);
            adapter3.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    CartoonStar item = adapter3.getItem(position);
                    VideoAlbum videoAlbum = item.toVideoAlbum();
                    Intent intent = new Intent(context, AlbumListActivity.class);
                    // Copies pathId and rootId into the album; from records whether the tapped
                    // star came from history.
                    videoAlbum.pathid = "" + pathId;
                    videoAlbum.rootid = rootId;
                    videoAlbum.from = item.isHis ? FR_STAR_HIS : FR_STAR;
                    intent.putExtra("videoAlbum", videoAlbum);
                    startActivity(intent);
                }
            });
        } else {
            // On a refresh with an existing adapter, this refills the list that was cleared above.
            adapter3.addAll(model.list.data);
        }
        // Turns off load-more once the server reports no further pages.
        if (!model.list.hasmore) {
            adapter3.stopMore();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter3 is not null here, because the event handlers set the flag only while an adapter
        // exists.
        if (historyChanged) {
            loadHistory();
            // Works on a copy so that prependHistory's in-place edits do not add history entries
            // to allStars. Every loaded page is rebuilt at once and shown through setData.
            List<CartoonStar> starList = prependHistory(new ArrayList<>(allStars));
            adapter3.setData(starList);
            historyChanged = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddHis(BeanEventFlags.FlaggedBeanEvent event) {
        if (adapter3 != null && event != null) {
            // Only beans under root 49 mark history as changed; the reload itself waits for
            // onResume.
            if (event.getBean() != null && event.getBean().rootId == 49) {
                historyChanged = true;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelHis(BeanEventFlags.ClosedEvent event) {
        // Any closed event marks history as changed, without checking the root.
        if (adapter3 != null && event != null) {
            historyChanged = true;
        }
    }

    private class StarAdapter extends RecyclerArrayAdapter<CartoonStar> {

        public StarAdapter(Context context, List<CartoonStar> videoAlbumList) {
            super(context, videoAlbumList);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            // Uses the same item_gridview_star layout as StarGridAdapter, inflated with the
            // fragment's context.
            View view = LayoutInflater.from(context).inflate(R.layout.item_gridview_star, parent, false);
            return new StarViewHolder(view);
        }
    }

    private class StarViewHolder extends BaseViewHolder<CartoonStar> {
        public ImageView cover;
        public TextView title;
        public ImageView historyBadge;

        public StarViewHolder(View v) {
            super(v);
            this.cover = (ImageView) findView(R.id.iv_cover);
            this.title = (TextView) findView(R.id.item_title);
            this.historyBadge = (ImageView) findView(R.id.iv_his);
        }

        @Override
        public void setData(CartoonStar data) {
            // Shows the default_story drawable while the picture loads. The badge is set both ways
            // because holders are recycled.
            Glide.with(context).load(data.pic).apply(new RequestOptions().placeholder(R.drawable.default_story)).into(cover);
            title.setText(data.name);
            historyBadge.setVisibility(data.isHis ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected boolean shouldDelayLoad() {
        // Defers loading unless MainActivity.startPage is 2.
        return MainActivity.startPage != 2;
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
    }


    /**
     * Pads each cell so the columns come out equal in width. On a tablet every column gets 18.5dp
     * of left plus right padding, e.g. 16+2.5 for column 0 and 11.5+7 for column 1. Neighbouring
     * cells end up 14dp apart (2.5+11.5, 7+7), and both outer edges get 16dp.
     */
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            if (DensityUtils.isPad()) {
                //上下
                if (parent.getChildAdapterPosition(view) < 4) {
                    // Adapter positions below the column count form the first row and get 10dp on
                    // top; later rows get 20dp. These positions include the history stars at the
                    // front.
                    outRect.top = DensityUtils.dpToPx(context, 10);
                } else {
                    outRect.top = DensityUtils.dpToPx(context, 20);
                }
                //横向
                switch (parent.getChildAdapterPosition(view) % 4) {
                    case 0:
                        outRect.left = DensityUtils.dpToPx(context, 16);
                        outRect.right = DensityUtils.dpToPx(context, 2.5f);
                        break;
                    case 1:
                        outRect.left = DensityUtils.dpToPx(context, 11.5f);
                        outRect.right = DensityUtils.dpToPx(context, 7);
                        break;
                    case 2:
                        outRect.left = DensityUtils.dpToPx(context, 7);
                        outRect.right = DensityUtils.dpToPx(context, 11.5f);
                        break;
                    default:
                        outRect.left = DensityUtils.dpToPx(context, 2.5f);
                        outRect.right = DensityUtils.dpToPx(context, 16);

                }
            } else {

                //上下
                if (parent.getChildAdapterPosition(view) < 3) {
                    outRect.top = DensityUtils.dpToPx(context, 10);
                } else {
                    outRect.top = DensityUtils.dpToPx(context, 20);
                }
                //横向
                switch (parent.getChildAdapterPosition(view) % 3) {
                    // The phone layout uses the same scheme for three columns. Each cell gets 20dp
                    // in total (16+4, 10+10, 4+16), neighbours are 14dp apart, and the outer edges
                    // stay at 16dp.
                    case 0:
                        outRect.left = DensityUtils.dpToPx(context, 16);
                        outRect.right = DensityUtils.dpToPx(context, 4);
                        break;
                    case 1:
                        outRect.left = DensityUtils.dpToPx(context, 10);
                        outRect.right = DensityUtils.dpToPx(context, 10);
                        break;
                    case 2:
                        outRect.left = DensityUtils.dpToPx(context, 4);
                        outRect.right = DensityUtils.dpToPx(context, 16);
                        break;
                }
            }
        }
    }
}
