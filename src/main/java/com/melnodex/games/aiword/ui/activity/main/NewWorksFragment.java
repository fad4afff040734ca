/*
 * Shows the newest record books as a paged list, one column on phones and two on tablets.
 * LoadableFragment drives paging: it gets each page's call from requestPage and passes the
 * returned JSON to onDataLoaded. onDataLoaded parses the JSON, copies the items into records and
 * feeds the adapter, creating the adapter and layout manager on the first response. Tapping a row
 * opens PlayRecordBookActivity with that record, and tapping its like area goes to the presenter.
 * Between onStart and onDestroy, EventBus like events update matching rows in place.
 */
package com.melnodex.games.aiword.ui.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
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
import com.melnodex.games.aiword.ui.activity.record.RecordBookPresenter;
import com.melnodex.games.aiword.ui.activity.record.RecordContract;
import com.melnodex.games.aiword.ui.base.LoadableFragment;
import com.melnodex.games.aiword.ui.model.BaseListModel;
import com.melnodex.games.aiword.ui.model.RecordBook;
import com.melnodex.games.aiword.utils.DisplayUtils;
import com.melnodex.games.aiword.utils.JsonUtils2;
import com.melnodex.games.aiword.utils.TimeUtils;
import events.RecordBookLikeEvent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

/**
 * 最新作品
 */
public class NewWorksFragment extends LoadableFragment implements RecordContract.RecordView{

    /**
     * Created by the first onDataLoaded call and null before it, which the like-event handler
     * checks.
     */
    private RecordBookAdapter adapter;

    /**
     * Holds the items shown, in adapter order, because the click handler and the like handler both
     * index into it by adapter position.
     */
    private List<RecordBook> records = new ArrayList<>();

    public static NewWorksFragment newInstance(){
        return new NewWorksFragment();
    }

    @Override
    public boolean supportsLoadMore() {
        return true;
    }

    /**
     * Returns the held presenter cast to RecordBookPresenter, or a new one bound to this view when
     * none is held.
     */
    @Override
    protected RecordBookPresenter getPresenter() {
        if(presenter == null){
            return new RecordBookPresenter(this);
        }else {
            return (RecordBookPresenter) presenter;
        }
    }

    @Override
    public void onDataLoaded(String json, boolean isFirstPage) {
        // A first-page load replaces the content instead of appending, so both the adapter and
        // records are emptied before the new items go in.
        if(isFirstPage){
            if(adapter != null){
                adapter.clear();
            }
            records.clear();
        }

        BaseListModel<RecordBook> model = JsonUtils2.parseList(json, RecordBook.class);

        if(model.list != null){
            records.addAll(model.list);
        }

        // The decoration, click listener and layout manager are set up only on the first response;
        // later pages take the else branch and just append.
        if(adapter == null){
            recyclerView.addItemDecoration(new SpaceItemDecoration());

            adapter = new RecordBookAdapter(context,model.list);
            setupAdapter(adapter);
            adapter.setOnItemClickListener(new RecyclerArrayAdapter.ItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    Intent intent = new Intent(context, PlayRecordBookActivity.class);
                    intent.putExtra("record_book", (Serializable) records.get(position));
                    intent.putExtra("is_self_record", false);
                    startActivity(intent);
                }
            });

            // Tablets get a two-column grid, and the adapter supplies the span lookup for a span
            // count of 2.
            if(DisplayUtils.isTablet(getContext())){
                GridLayoutManager layoutManager = new GridLayoutManager(context,2);
                recyclerView.setLayoutManager(layoutManager);
                layoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup(2));
            }else {
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            }

            // An empty first response shows the empty state instead of a blank list.
            if(records.size() == 0){
                showEmpty();
            }
        }else {
            adapter.addAll(model.list);
            if(isFirstPage){
                if(records.size() == 0){
                    showEmpty();
                }
            }
        }
        // When the server reports hasmore as false, the adapter is told to stop load-more.
        if(!model.status.hasmore){
            adapter.stopLoadMore();
        }
    }

    @Override
    public Call<ResponseBody> requestPage(int pageNum, int pageSize, boolean isFirstPage) {
        Map<String,Object> params = ApiClient.getCommonParams();
        // pn is forced to 0 for the first page whatever pageNum holds: requestPage(3, 20, true)
        // sends pn=0 and pc=20, while requestPage(3, 20, false) sends pn=3.
        params.put("pn", isFirstPage ? 0 : pageNum);
        params.put("pc", pageSize);
        params.put("type","new");
        return ApiClient.getRetrofit().create(ApiService.class).getRecordBookList(params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both lifecycle hooks check registration first, because EventBus rejects registering the
        // same subscriber twice and onStart can run again after onStop.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onLikeSuccess(long id) {

    }

    /**
     * Runs on the main thread, so records changes and adapter notifications happen on the UI
     * thread. Every row whose rid matches is checked, and a row is redrawn only when its like
     * value differs. For example, an event for rid 7 with like 12 redraws a rid 7 row only if that
     * row showed another value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordBookLikeChanged(RecordBookLikeEvent event){
        // Without an adapter no rows are shown, so there is nothing to update.
        if(adapter == null){
            return;
        }
        for (int i = 0; i < records.size(); i++) {
            if(records.get(i).rid == event.recordId){
                if(records.get(i).like != event.like){
                    records.get(i).like = event.like;
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    @Override
    public void onLikeFailure(long id) {

    }

    private class RecordBookAdapter extends RecyclerArrayAdapter<RecordBook>{

        public RecordBookAdapter(Context context, List<RecordBook> data) {
            super(context, data);
        }

        @Override
        public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(NewWorksFragment.this.context).inflate(R.layout.item_new_work,parent,false);
            return new RecordBookViewHolder(view);
        }
    }

    private class RecordBookViewHolder extends BaseViewHolder<RecordBook> {

        ImageView avatarView = findView(R.id.iv_user_avatar);
        ImageView coverView = findView(R.id.iv_works_cover);
        TextView nicknameView = findView(R.id.tv_nickname);
        TextView workNameView = findView(R.id.tv_work_name);
        ImageView likeIcon = findView(R.id.iv_dianzan);
        TextView likeCountView = findView(R.id.tv_dianzan_count);
        LinearLayout likeLayout = findView(R.id.ll_dianzan);
        TextView timeView = findView(R.id.tv_work_time);

        public RecordBookViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setData(RecordBook record) {
            super.setData(record);

            Glide.with(NewWorksFragment.this.context).load(record.headpic).placeholder(R.drawable.default_avatar)
                    .transform(new CircleCrop()).into(avatarView);

            nicknameView.setText(record.uname);
            Glide.with(NewWorksFragment.this.context).load(record.cover).placeholder(R.drawable.ic_default_img).into(coverView);
            workNameView.setText(record.title);

            // Concatenating with an empty string turns the like number into text for setText.
            likeCountView.setText(""+record.like);

            // The listener is reset on every bind so that a recycled row likes the record it
            // currently shows.
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPresenter().like(record.rid, record.uid);
                }
            });

            timeView.setText(TimeUtils.formatTime(record.ctime));

        }
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration{
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Only the top row gets 20dp of top spacing, and on the two-column tablet grid the top
            // row is positions 0 and 1.
            int position = parent.getChildAdapterPosition(view);
            if(DisplayUtils.isTablet(context)){
                if(position == 0 || position == 1){
                    outRect.top = DisplayUtils.dp2px(context,20);
                }
            }else {
                if(position == 0){
                    outRect.top = DisplayUtils.dp2px(context,20);
                }
            }
        }
    }
}
