/*
 * Shows a paged, vertically scrolling list of recorded works requested with type "star", and keeps
 * their like counts in step with RecordBookLikeEvent posts. The loadable base fragment calls
 * requestPage to build each Retrofit call and passes the response text to onDataLoaded.
 * onDataLoaded parses it, appends to both records and the adapter, and on the first response
 * creates the adapter, the item decoration and the layout manager. records mirrors the adapter
 * rows and is what item clicks and like events index into. The fragment subscribes to EventBus in
 * onStart and unsubscribes in onDestroy, so like events that arrive in between update matching
 * rows in place.
 */
package com.melnodex.games.aiword.ui.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.easyrecyclerview.adapter.BaseViewHolder;
import com.melnodex.games.aiword.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melnodex.games.aiword.http.ApiClient;
import com.melnodex.games.aiword.http.ApiService;
import com.melnodex.games.aiword.ui.activity.PlayRecordBookActivity;
import com.melnodex.games.aiword.ui.activity.grow.OtherRecordGrowActivity;
import com.melnodex.games.aiword.ui.activity.record.RecordBookPresenter;
import com.melnodex.games.aiword.ui.activity.record.RecordContract;
import com.melnodex.games.aiword.ui.base.LoadableFragment;
import com.melnodex.games.aiword.ui.model.BaseListModel;
import com.melnodex.games.aiword.ui.model.RecordBook;
import com.melnodex.games.aiword.ui.view.LevelView;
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

public class StarWorkFragment extends LoadableFragment implements RecordContract.RecordView {
    private WorksAdapter worksAdapter;
    /**
     * Backing list indexed by adapter position for item clicks and like updates; it is emptied on
     * a first-page load and otherwise only grows.
     */
    private List<RecordBook> records = new ArrayList<>();

    /**
     * Sets an empty argument Bundle so getArguments() returns a Bundle rather than null.
     */
    public static StarWorkFragment newInstance() {
        StarWorkFragment fragment = new StarWorkFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected RecordBookPresenter createPresenter() {
        // Reuses the presenter the base class already holds and only builds a new one bound to
        // this view when there is none; the like click in WorkViewHolder also goes through here.
        return presenter == null ? new RecordBookPresenter(this) : (RecordBookPresenter) presenter;
    }

    @Override
    public void onDataLoaded(String json, boolean isFirst) {
        // A first-page load (refresh) empties both the adapter and records before appending, so
        // rows from the previous query are not kept.
        if (isFirst) {
            if (worksAdapter != null) worksAdapter.clear();
            records.clear();
        }
        BaseListModel<RecordBook> listModel = JsonUtils2.parseList(json, RecordBook.class);
        // A missing list leaves records as it was.
        if (listModel.list != null) {
            records.addAll(listModel.list);
            Log.i("load list", "" + listModel.list.size());
        }
        // The adapter is built lazily on the first response, so the RecyclerView setup in this
        // branch runs only while worksAdapter is still null.
        if (worksAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            recyclerView.addItemDecoration(new SpaceItemDecoration());

            worksAdapter = new WorksAdapter(context, listModel.list);
            setupAdapter(worksAdapter);
            worksAdapter.setOnItemClickListener(new RecyclerArrayAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(context, PlayRecordBookActivity.class);
                    intent.putExtra("record_book", (Serializable) records.get(position));
                    intent.putExtra("is_self_record", false);
                    startActivity(intent);
                }
            });
            // Tablets get a two-column grid whose span sizes come from the adapter's lookup for
            // two columns; phones get a single vertical list.
            if (DisplayUtils.isTablet(getContext())) {
                GridLayoutManager mgr = new GridLayoutManager(context, 2);
                recyclerView.setLayoutManager(mgr);
                mgr.setSpanSizeLookup(worksAdapter.getSpanSizeLookup(2));
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            }

            if (records.size() == 0) showEmpty();
        } else {
            // Later pages are appended, and the empty view is only shown when this was a
            // first-page load that produced no records.
            worksAdapter.addItems(listModel.list);
            if (isFirst && records.size() == 0) {
                showEmpty();
            }
        }

        // When the response says there are no more pages, load-more is stopped on the adapter.
        if (!listModel.status.hasmore) worksAdapter.stopLoadMore();
    }

    @Override
    public Call<ResponseBody> requestPage(int pn, int pc, boolean isFirst) {
        Map<String, Object> params = ApiClient.getCommonParams();
        // A first load always asks for page 0, whatever pn was passed; pc is forwarded unchanged.
        params.put("pn", isFirst ? 0 : pn);
        params.put("pc", pc);
        params.put("type", "star");
        return ApiClient.getRetrofit().create(ApiService.class).getRecordList(params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only unregisters what onStart registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread, so records can be changed and notifyItemChanged called
     * directly. Every row whose rid matches and whose like value differs is updated and redrawn;
     * rows that already match are left alone, and before the adapter exists the event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordBookLikeChanged(RecordBookLikeEvent event) {
        if (worksAdapter == null) return;
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).rid == event.rid && records.get(i).like != event.like) {
                records.get(i).like = event.like;
                worksAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run several times while the fragment lives, and EventBus throws when the
        // same subscriber registers twice, so the check is needed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private class WorksAdapter extends RecyclerArrayAdapter<RecordBook> {

        public WorksAdapter(Context context, List<RecordBook> data) {
            super(context, data);
        }

        @Override
        public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(StarWorkFragment.this.context).inflate(R.layout.item_user_works, parent, false);
            return new WorkViewHolder(view);
        }
    }

    private class WorkViewHolder extends BaseViewHolder<RecordBook> {
        /**
         * Field initializers run right after super(itemView) in the constructor, so these lookups
         * happen once per holder rather than on every bind.
         */
        ImageView avatarView = (ImageView) findView(R.id.iv_avatar);
        ImageView coverView = (ImageView) findView(R.id.iv_works_cover);
        TextView nicknameView = (TextView) findView(R.id.tv_nickname);
        TextView ageView = (TextView) findView(R.id.tv_user_age);
        ImageView growthCurveView = (ImageView) findView(R.id.iv_growth_curve);
        TextView joinDaysView = (TextView) findView(R.id.tv_join_days);
        TextView knownCountView = (TextView) findView(R.id.tv_total_known_zi_count);
        TextView readCountView = (TextView) findView(R.id.tv_total_read_count);
        TextView workNameView = (TextView) findView(R.id.tv_work_name);
        ImageView likeIcon = (ImageView) findView(R.id.iv_dianzan);
        TextView likeCountView = (TextView) findView(R.id.tv_dianzan_count);
        LinearLayout likeLayout = (LinearLayout) findView(R.id.ll_dianzan);
        TextView workTimeView = (TextView) findView(R.id.tv_work_time);
        LevelView levelView = (LevelView) findView(R.id.level_view);

        public WorkViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setData(final RecordBook record) {
            super.setData(record);
            // 获取头像
            Glide.with(StarWorkFragment.this.context)
                    .load(record.headpic)
                    .placeholder(R.drawable.default_avatar)
                    .transform(new CircleCrop())
                    .into(avatarView);
            nicknameView.setText(record.uname);
            ageView.setText(String.format(getString(R.string._years), record.age));
            growthCurveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
            Glide.with(StarWorkFragment.this.context)
                    .load(record.cover)
                    .placeholder(R.drawable.ic_default_img)
                    .into(coverView);
            joinDaysView.setText(String.format(getString(R.string._days), record.days));
            knownCountView.setText(String.format(getString(R.string._zi), record.total));
            // Integer division picks the read-count format: read 999 gives 0 and shows "999"
            // through _zi, while read 2500 gives 2 and shows "2K" through _zi2, dropping the
            // remainder.
            int read = record.read / 1000;
            if (read == 0) {
                readCountView.setText(String.format(getString(R.string._zi), record.read));
            } else {
                readCountView.setText(String.format(getString(R.string._zi2), read + "K"));
            }
            levelView.setLevel(record.level);
            workNameView.setText(record.title);
            workTimeView.setText(TimeUtils.formatTime(record.ctime));

            likeCountView.setText(record.like + "");
            // The listener is replaced on each bind so it captures the current record; the like
            // request goes to the presenter with its rid and uid, and the shown count is refreshed
            // by onRecordBookLikeChanged.
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createPresenter().like(record.rid, record.uid);
                }
            });
            // Replaces the empty listener set earlier in this method, so a tap on the growth curve
            // opens the growth screen for this record.
            growthCurveView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), OtherRecordGrowActivity.class);
                    intent.putExtra("record_book", record);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onTimeChanged(long current) {

    }

    @Override
    public void onProgressChanged(long progress) {

    }

    /**
     * Turns on load-more paging for this list.
     */
    @Override
    public boolean supportsLoadMore() {
        return true;
    }

    /**
     * Adds 12dp above the top row only: on tablets that row holds positions 0 and 1 of the
     * two-column grid, on phones just position 0.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            if (DisplayUtils.isTablet(getContext())) {
                if (pos == 0 || pos == 1) {
                    outRect.top = DisplayUtils.dip2px(context, 12);
                }
            } else {
                if (pos == 0) {
                    outRect.top = DisplayUtils.dip2px(context, 12);
                }
            }

        }

        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDraw(c, parent, state);

        }
    }
}
