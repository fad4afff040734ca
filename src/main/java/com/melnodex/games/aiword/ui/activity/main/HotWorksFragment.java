/*
 * Shows popular record books in a paged two-column grid with like counts, rank badges for the top
 * three and a tap-to-play action. The paging overrides work as a pair: requestPage builds the
 * "hot" list request, and onDataLoaded parses each returned page into both recordBooks and the
 * adapter. On the first page onDataLoaded also creates the grid, spacing, span rules and click
 * handling, and later pages only append. Between onStart and onDestroy the fragment is registered
 * on EventBus, so like changes made elsewhere are patched into recordBooks and redrawn.
 */
package com.melnodex.games.aiword.ui.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.easyrecyclerview.adapter.BaseViewHolder;
import com.melnodex.games.aiword.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melnodex.games.aiword.http.ApiClient;
import com.melnodex.games.aiword.http.ApiService;
import com.melnodex.games.aiword.ui.activity.PlayRecordBookActivity;
import com.melnodex.games.aiword.ui.activity.record.RecordBookPresenter;
import com.melnodex.games.aiword.ui.activity.record.RecordContract;
import com.melnodex.games.aiword.ui.base.LoadableFragment;
import com.melnodex.games.aiword.ui.model.BaseListModel;
import com.melnodex.games.aiword.ui.model.RecordBook;
import com.melnodex.games.aiword.utils.DisplayUtils;
import com.melnodex.games.aiword.utils.JsonUtils2;
import com.melnodex.games.aiword.utils.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

import events.RecordBookLikeEvent;

/**
 * 热门作品
 */
public class HotWorksFragment extends LoadableFragment implements RecordContract.RecordView {

    /**
     * Created lazily by the first onDataLoaded call; until then it is null, which
     * onRecordBookLikeChanged checks before touching rows.
     */
    private HotWorksAdapter adapter;
    /**
     * Holds the same books as the adapter, because each parsed page is appended to both, so an
     * index here is used as an adapter position for clicks and like refreshes.
     */
    private List<RecordBook> recordBooks = new ArrayList<>();

    public static HotWorksFragment newInstance() {
        return new HotWorksFragment();
    }

    @Override
    public boolean supportsLoadMore() {
        return true;
    }

    @Override
    public void onDataLoaded(String json, boolean isRefresh) {
        // A refresh empties both lists before appending, so the new first page replaces the old
        // content rather than adding to it.
        if (isRefresh) {
            if (adapter != null) {
                adapter.clear();
            }
            recordBooks.clear();
        }

        // The page's list may be null and is checked here, but its status is read unconditionally
        // at the end of the method.
        BaseListModel recordBookBaseListModel = JsonUtils2.parseList(json, RecordBook.class);
        if(recordBookBaseListModel.list != null) {
            recordBooks.addAll(recordBookBaseListModel.list);
            Log.i("load list", "" + recordBookBaseListModel.list.size());
        }

        // One-time setup of layout manager, decoration, span lookup and click listener; every
        // later page takes the else branch and only appends.
        if (adapter == null) {

            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
            recyclerView.setLayoutManager(gridLayoutManager);

            // Added only in this first-load branch, so the spacing is not applied again for each
            // loaded page.
            recyclerView.addItemDecoration(new SpaceItemDecoration());

            // The adapter receives the parsed page list itself, while recordBooks got its own copy
            // of the same items through addAll above.
            adapter = new HotWorksAdapter(context, recordBookBaseListModel.list);
            setupAdapter(adapter);

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Rows before the footer take one column, and the footer takes both. Example:
                    // 0 headers, 10 items and a footer give 10 - 0 - 10 = 0 at position 10, which
                    // is not below 0, so the footer spans 2. On phones, position 0 also spans 2,
                    // making the first book a full-width banner. Tablets keep every item at one
                    // column.
                    if((adapter.getFooterCount()) == 0 || (position - adapter.getHeaderCount() - adapter.getCount()) < 0) {
                        boolean isPad = DisplayUtils.isPad(context);
                        if(isPad) {
                            return 1;
                        }

                        if(position == 0) {
                            return 2;
                        } else {
                            return 1;
                        }

                    }

                    return 2;
                }
            });

            adapter.setOnItemClickListener(new RecyclerArrayAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(context, PlayRecordBookActivity.class);
                    // The position indexes recordBooks, which lines up with the adapter's items;
                    // the book travels as a Serializable extra and is flagged as not the user's
                    // own record.
                    intent.putExtra("record_book", (Serializable) (RecordBook) recordBooks.get(position));
                    intent.putExtra("is_self_record", false);
                    startActivity(intent);
                }
            });

            // The empty state is shown only when the very first page brings no books.
            if (recordBooks.size() == 0) {
                showEmpty();
            }

        } else {
            adapter.addAll(recordBookBaseListModel.list);

            // A later refresh that comes back empty also shows the empty state; an empty load-more
            // page does not.
            if (isRefresh && recordBooks.size() == 0) {
                showEmpty();
            }
        }

        // The server's hasmore flag ends paging; without this the adapter would keep requesting
        // further pages.
        if (!recordBookBaseListModel.status.hasmore) {
            adapter.stopLoadMore();
        }
    }

    @Override
    public Call<ResponseBody> requestPage(int page, int count, boolean isRefresh) {
        Map<String, Object> map = ApiClient.getCommonParams();
        // A refresh always asks for page 0 whatever the page counter holds, which matches the
        // clearing done in onDataLoaded.
        map.put("pn", isRefresh ? 0 : page);
        map.put("pc", count);
        map.put("type", "hot");
        return ApiClient.getRetrofit().create(ApiService.class).getRecordList(map);
    }

    @Override
    public void onProgressChanged(long progress) {
    }

    @Override
    protected RecordBookPresenter createPresenter() {
        // Returns the base fragment's presenter when one exists, otherwise a new one bound to this
        // view; the like button in each row calls this too.
        if (presenter == null)
            return new RecordBookPresenter(this);
        else
            return (RecordBookPresenter) presenter;
    }

    @Override
    public void onTimeChanged(long time) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView.setBackgroundColor(ContextCompat.getColor(context, R.color.c_f0f5fb));
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the fragment becomes visible, so the check keeps EventBus from
        // throwing on a second register; unregistering only in onDestroy means like events still
        // arrive while the fragment is stopped.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // 点赞状态修改
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordBookLikeChanged(RecordBookLikeEvent r) {
        if(adapter == null) {
            return;
        }

        // Only books whose rid matches and whose like value differs are updated and redrawn, so
        // repeated events cause no extra redraws.
        for(int i = 0; i<recordBooks.size(); i++) {
            if(recordBooks.get(i).rid == r.rid && recordBooks.get(i).like != r.like) {
                recordBooks.get(i).like = r.like;
                adapter.notifyItemChanged(i);
            }
        }
    }

    /**
     * Spacing around grid items. On tablets both columns get 13 dp on the outer edge and 6.5 dp on
     * the inner edge, and positions 0 and 1 get a top margin. On phones item 0 is full width with
     * 6.5 dp on top and on both sides. After it, odd positions start a row in the left column, and
     * even positions sit in the right column.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);

            outRect.bottom = DisplayUtils.dpToPx(context, 6.5f);

            boolean isPad = DisplayUtils.isPad(context);
            if(isPad) {
                if (position == 0 || position == 1) {
                    outRect.top = DisplayUtils.dpToPx(context, 6.5f);
                }

                if (position % 2 == 0) {
                    outRect.right = DisplayUtils.dpToPx(context, 6.5f);
                    outRect.left = DisplayUtils.dpToPx(context, 13.0f);
                } else {
                    outRect.left = DisplayUtils.dpToPx(context, 6.5f);
                    outRect.right = DisplayUtils.dpToPx(context, 13f);
                }
            } else {
                if (position == 0) {
                    outRect.top = DisplayUtils.dpToPx(context, 6.5f);
                    outRect.right = DisplayUtils.dpToPx(context, 6.5f);
                    outRect.left = DisplayUtils.dpToPx(context, 6.5f);
                } else if (position % 2 == 1) {
                    // Left column on phones: 6.5 dp outside and 3.25 dp toward the gutter, which
                    // with the right item's 3.25 dp makes a 6.5 dp gap.
                    outRect.right = DisplayUtils.dpToPx(context, 3.25f);
                    outRect.left = DisplayUtils.dpToPx(context, 6.5f);
                } else {
                    outRect.left = DisplayUtils.dpToPx(context, 3.25f);
                    outRect.right = DisplayUtils.dpToPx(context, 6.5f);
                }
            }
        }
    }

    /**
     * Inflates one item_hot_works row per book; all binding happens in HotWorksViewHolder.
     */
    private class HotWorksAdapter extends RecyclerArrayAdapter<RecordBook> {

        public HotWorksAdapter(Context context, List<RecordBook> objects) {
            super(context, objects);
        }

        @Override
        public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_hot_works, parent, false);
            return new HotWorksViewHolder(itemView);
        }
    }

    private class HotWorksViewHolder extends BaseViewHolder<RecordBook> {
        ImageView iconRank;
        ImageView avatar1;
        ImageView avatar2;
        ImageView rankBackground;
        LinearLayout nicknameLayout;
        ImageView cover;
        TextView nicknameView;
        TextView titleView;
        TextView titleView1;
        LinearLayout likeLayout;
        TextView likeCountView;
        TextView timeView;
        ConstraintLayout headTitleLayout;
        ImageView likeIcon;
        ConstraintLayout userInfoLayout;

        public HotWorksViewHolder(View itemView) {
            super(itemView);
            iconRank = findView(R.id.iv_rank_icon);
            avatar1 = findView(R.id.iv_user_avatar1);
            avatar2 = findView(R.id.iv_user_avatar2);
            rankBackground = findView(R.id.iv_bg_avatar_rank);
            nicknameLayout = findView(R.id.ll_nickname);
            cover = findView(R.id.iv_works_cover);
            nicknameView = findView(R.id.tv_nickname);
            titleView = findView(R.id.tv_work_name);
            likeIcon = findView(R.id.iv_dianzan);
            likeCountView = findView(R.id.tv_dianzan_count);
            likeLayout = findView(R.id.ll_dianzan);
            timeView = findView(R.id.tv_work_time);
            headTitleLayout = findView(R.id.cl_head_title);
            titleView1 = findView(R.id.tv_work_name1);
            userInfoLayout = findView(R.id.cl_user_info);
        }

        @Override
        public void setData(RecordBook data) {
            super.setData(data);

            // This is the position in the data, without headers. It decides the banner layout for
            // item 0 and the podium styling for items 0 to 2.
            int position = getDataPosition();

            // Item 0 shows its title in the head layout above the cover and anchors the user row
            // under the cover; other items anchor it under the normal title.
            if(position == 0) {
                headTitleLayout.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                titleView1.setText(data.title);

                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)userInfoLayout.getLayoutParams();
                params.topToBottom = R.id.iv_works_cover;
            } else {
                headTitleLayout.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(data.title);

                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)userInfoLayout.getLayoutParams();
                params.topToBottom = R.id.tv_work_name;
            }

            // Holders are recycled, so both branches set every visibility and constraint
            // explicitly; otherwise a podium row's badge or margin would leak into a plain row.
            if(position<3) {
                avatar1.setVisibility(View.VISIBLE);
                rankBackground.setVisibility(View.VISIBLE);
                avatar2.setVisibility(View.GONE);

                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)nicknameLayout.getLayoutParams();
                params.topToTop = R.id.iv_user_avatar1;
                params.bottomToBottom = R.id.iv_user_avatar1;
                params.leftToRight = R.id.iv_user_avatar1;
                nicknameLayout.setLayoutParams(params);

                Glide.with(context)
                        .load(data.headpic)
                        .placeholder(R.drawable.default_avatar)
                        .transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                        .into(avatar1);

                iconRank.setVisibility(View.VISIBLE);

                ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams)cover.getLayoutParams();
                params1.topMargin = DisplayUtils.dpToPixelSize(context, 6);

            } else {
                avatar1.setVisibility(View.GONE);
                rankBackground.setVisibility(View.GONE);
                avatar2.setVisibility(View.VISIBLE);

                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)nicknameLayout.getLayoutParams();
                params.topToTop = R.id.iv_user_avatar2;
                params.bottomToBottom = R.id.iv_user_avatar2;
                params.leftToRight = R.id.iv_user_avatar2;
                nicknameLayout.setLayoutParams(params);

                Glide.with(context)
                        .load(data.headpic)
                        .placeholder(R.drawable.default_avatar)
                        .transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                        .into(avatar2);

                iconRank.setVisibility(View.GONE);

                ConstraintLayout.LayoutParams params1 = (ConstraintLayout.LayoutParams)cover.getLayoutParams();
                params1.topMargin = DisplayUtils.dpToPixelSize(context, 0);
            }

            // Positions 0, 1 and 2 get the golden, silver and brass frames and the matching hot
            // badges; later rows keep whatever images the holder had, but those views are hidden.
            if(position == 0) {
                rankBackground.setImageResource(R.drawable.ic_avatar_golden);
                iconRank.setImageResource(R.drawable.ic_hot1);
            } else if(position == 1) {
                rankBackground.setImageResource(R.drawable.ic_avatar_silver);
                iconRank.setImageResource(R.drawable.ic_hot2);
            } else if(position == 2) {
                rankBackground.setImageResource(R.drawable.ic_avatar_brass);
                iconRank.setImageResource(R.drawable.ic_hot3);
            }

            nicknameView.setText(data.uname);
            Glide.with(context)
                    .load(data.cover)
                    .placeholder(R.drawable.ic_default_img)
                    .into(cover);

            // Set for every item, including item 0, where this view is hidden and titleView1
            // carries the title.
            titleView.setText(data.title);

            // The like count is an int, so it is turned into text by concatenation instead of
            // being passed as a resource id.
            likeCountView.setText(data.like+"");

            // The listener is replaced on every bind, so it always sends the rid and uid of the
            // book currently shown.
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createPresenter().like(data.rid, data.uid);
                }
            });

            // ctime is formatted by TimeUtils for display.
            timeView.setText(TimeUtils.formatTime(data.ctime));
        }
    }
}
