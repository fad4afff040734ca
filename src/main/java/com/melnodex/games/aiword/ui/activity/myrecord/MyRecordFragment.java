/*
 * Paged list of recorded books fetched with getRecordBooks. It shows the current user's books, or
 * another user's books when the arguments set for_other together with a uid. requestPage builds
 * each page request, and onDataLoaded parses the JSON reply, appends it to records and to the
 * adapter, and on its first call builds the adapter and layout manager. Each view holder reads
 * editMode when it binds, so switching modes rebinds every row. Like and delete actions go through
 * the presenter. Delete results come back through onDeleteSuccess or onDeleteFailed, and like
 * changes arrive as EventBus events while the fragment is registered, from onStart until
 * onDestroy.
 */
package com.melnodex.games.aiword.ui.activity.myrecord;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.ui.view.AlertDialogs;
import com.melnodex.games.aiword.utils.DisplayUtils;
import com.melnodex.games.aiword.utils.JsonUtils2;
import com.melnodex.games.aiword.utils.ShareHelper;
import com.melnodex.games.aiword.utils.ToastUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import events.RecordBookLikeEvent;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class MyRecordFragment extends LoadableFragment implements RecordContract.RecordView,RecyclerArrayAdapter.ItemClickListener {

    /**
     * Null until the first reply arrives. Several methods check it for that reason.
     */
    protected MyRecordAdapter adapter = null;
    /**
     * Kept in the same order as the adapter's items, so an index found here is also used on the
     * adapter and for clicks.
     */
    protected List<RecordBook> records = new ArrayList<>();
    private boolean editMode = false;
    private boolean forOther = false;
    private String userId;

    @Override
    protected RecordContract.LikePresenter createPresenter() {
        // Reuses the presenter the base class already holds when there is one. Otherwise it builds
        // a RecordBookPresenter bound to this view.
        return (RecordContract.LikePresenter) (presenter == null ? new RecordBookPresenter(this) : presenter);
    }

    @Override
    protected boolean isAutoLoadEnabled() {
        return false;
    }

    /**
     * Only sets the flag and rebinds all rows. RecordViewHolder.setData then shows the delete
     * button in place of share and like.
     */
    public void enterEditMode(){
        editMode = true;
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    public void exitEditMode(){
        editMode = false;
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDataLoaded(String json, boolean refresh) {
        // A refresh empties both the adapter and records first, so the next request's begin starts
        // again at 0.
        if (refresh) {
            if (adapter != null) {
                adapter.clear();
            }
            records.clear();
        }
        BaseListModel<RecordBook> model = JsonUtils2.parse(json, RecordBook.class);
        // A null list adds nothing here and nothing to the adapter.
        if (model.list != null) {
            records.addAll(model.list);
            Log.i("load list", "" + model.list.size());
        }
        // On the first reply, the decoration, adapter, click listener and layout manager are set
        // up once. Tablets get a 2-column grid that uses the adapter's span lookup, and phones get
        // a vertical list. An empty first page shows the empty state.
        if (adapter == null) {
            recyclerView.addItemDecoration(createItemDecoration());
            adapter = new MyRecordAdapter(context, model.list);
            setupAdapter(adapter);
            adapter.setItemClickListener(this);
            if (DisplayUtils.isTablet(getContext())){
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
                recyclerView.setLayoutManager(gridLayoutManager);
                gridLayoutManager.setSpanSizeLookup(adapter.getSpanSizeLookup(2));
            }else {
                recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            }
            if (records.size() == 0){
                showEmpty();
            }
        } else {
            adapter.addAll(model.list);
        }
        // When the reply says there is no more data, load-more is stopped. The adapter always
        // exists by this point.
        if (!model.status.hasmore) {
            adapter.stopLoadMore();
        }
    }

    @Override
    public Call<ResponseBody> requestPage(int page, int pageSize, boolean refresh) {
        Map<String, Object> params = ApiClient.createParams();
        // Offset-based paging: begin is the count already held (zero on refresh), e.g. 40 records
        // loaded with pc 20 asks for items 40 to 59.
        params.put("begin", (refresh || records == null) ? 0 : records.size());
        params.put("pc", pageSize);
        // uid is sent only when viewing another user with a non-empty id. Otherwise the request
        // carries no uid.
        if (forOther && !TextUtils.isEmpty(userId)){
            params.put("uid", userId);
        }
        return ApiClient.getRetrofit().create(ApiService.class).getRecordBooks(params);
    }

    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new SpaceItemDecoration();
    }

    @Override
    public void onItemClick(int position) {
        Intent intent = new Intent(context, PlayRecordBookActivity.class);
        // The clicked position is used directly as an index into records.
        intent.putExtra("record_book", records.get(position));
        intent.putExtra("is_self_record", !forOther);
        startActivity(intent);
    }

    public class MyRecordAdapter extends RecyclerArrayAdapter<RecordBook>{

        public MyRecordAdapter(Context context, List<RecordBook> list) {
            super(context, list);
        }

        @Override
        public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(MyRecordFragment.this.context).inflate(R.layout.item_my_record_work, parent, false);
            return new RecordViewHolder(view);
        }
    }

    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every row gets 20dp below it. The 20dp top margin goes to both cells of the first
            // grid row on tablets, and on phones only to the first row, and only in the user's own
            // list.
            outRect.bottom = DisplayUtils.dp2px(context, 20);
            int pos = parent.getChildAdapterPosition(view);
            if (DisplayUtils.isTablet(context)){
                if (pos == 0 || pos == 1){
                    outRect.top = DisplayUtils.dp2px(context, 20);
                }
            }else {
                if (pos == 0 && !forOther){
                    outRect.top = DisplayUtils.dp2px(context, 20);
                }
            }
        }
    }

    private class RecordViewHolder extends BaseViewHolder<RecordBook>{

        ImageView cover;
        TextView timeText;
        TextView nameText;
        LinearLayout likeLayout;
        TextView likeCountText;
        LinearLayout shareLayout;
        LinearLayout deleteLayout;

        public RecordViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) findView(R.id.iv_book_cover);
            timeText = (TextView) findView(R.id.tv_record_time);
            nameText = (TextView) findView(R.id.tv_book_name);
            likeLayout = (LinearLayout) findView(R.id.ll_dianzan);
            likeCountText = (TextView) findView(R.id.tv_dianzan_count);
            shareLayout = (LinearLayout) findView(R.id.ll_share);
            deleteLayout = (LinearLayout) findView(R.id.ll_delete);
        }

        @Override
        public void setData(RecordBook data) {
            Glide.with(MyRecordFragment.this.context).load(data.cover)
                    .placeholder(R.drawable.ic_default_img).into(cover);
            timeText.setText(data.ctime);
            nameText.setText(data.title);
            likeCountText.setText("" + data.like);
            // Edit mode shows only delete, and normal mode shows share and like.
            if (editMode){
                deleteLayout.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.GONE);
                likeLayout.setVisibility(View.GONE);
            }else {
                deleteLayout.setVisibility(View.GONE);
                shareLayout.setVisibility(View.VISIBLE);
                likeLayout.setVisibility(View.VISIBLE);
            }
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Likes are sent with the logged-in user's uid, or with an empty string when
                    // no user is logged in.
                    if (BookUserMgr.getIns().getUser() != null){
                        createPresenter().like(data.rid, BookUserMgr.getIns().getUser().uid);
                    }else {
                        createPresenter().like(data.rid, "");
                    }
                }
            });
            // In another user's list, delete and share are hidden even in edit mode. The like
            // button's left constraint is cleared and it is anchored to the parent's right edge.
            if (forOther){
                deleteLayout.setVisibility(View.GONE);
                shareLayout.setVisibility(View.GONE);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) likeLayout.getLayoutParams();
                layoutParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET;
                layoutParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            }
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion asks for confirmation first. The row leaves the list only when
                    // onDeleteSuccess is called.
                    new AlertDialogs.Builder(MyRecordFragment.this.context).setMessage("确定要删除你的作品吗？")
                            .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    createPresenter().delete(data.rid);
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).setCancelable(true).create().show();
                }
            });
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareHelper.share(getActivity(), data, true);
                }
            });
        }
    }

    /**
     * Removes from the given list each entry that is the same object (compared with ==) as one
     * already held. i-- is there so the entry that shifts into the freed slot is checked too.
     */
    private void removeExisting(List<RecordBook> records){
        for (int i = 0; i < records.size(); i++){
            for (int j = 0; j < this.records.size(); j++){
                if (records.get(i) == this.records.get(j)){
                    records.remove(i);
                    i--;
                    break;
                }
            }
        }
    }

    public static MyRecordFragment newInstance() {
        return new MyRecordFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The arguments are read before super.onActivityCreated, so forOther and userId are
        // already set when the superclass method runs.
        if (getArguments() != null){
            forOther = getArguments().getBoolean("for_other");
            userId = getArguments().getString("uid");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The check is there because registration only happens in onStart.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread. Every row whose rid matches and whose like differs takes
     * event.liked. The adapter position is shifted by the header count, e.g. row 2 with one header
     * becomes position 3.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecordBookLikeChanged(RecordBookLikeEvent event) {
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).rid == event.rid && records.get(i).like != event.liked) {
                records.get(i).like = event.liked;
                adapter.notifyItemChanged(i + adapter.getHeaderCount());
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The check keeps repeated onStart calls from registering this fragment twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDeleteSuccess(long rid) {
        Log.i("deleteSuccess", "" + rid);
        // Removes the first record with this rid from records and from the adapter at the same
        // index. If no record is left, the empty state is shown.
        for (int i = 0; i < records.size(); i++){
            if (records.get(i).rid == rid){
                records.remove(i);
                adapter.remove(i);
                break;
            }
        }
        if (records.size() == 0){
            showEmpty();
        }
    }

    @Override
    public void onDeleteFailed(long rid) {
        ToastUtils2.show("网络异常，请重试");
    }
}
