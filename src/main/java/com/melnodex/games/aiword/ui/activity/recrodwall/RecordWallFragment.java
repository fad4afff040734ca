/*
 * Shows a ranked, paged wall of recordings for the book held in BookSession. Because isDelayLoad
 * returns false, LoadableFragment starts the first load as soon as the activity is created.
 * requestPage builds each page request with the book's bid. onDataLoaded parses the returned JSON,
 * keeps every item in records and feeds the adapter. The adapter and layout manager are built on
 * the first page only, and later pages are appended. Tapping an item opens PlayRecordBookActivity
 * with that record, after filling it in from the current book.
 */
package com.melnodex.games.aiword.ui.activity.recrodwall;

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
import com.melnodex.games.aiword.ui.view.LevelView;
import com.melnodex.games.aiword.utils.BookSession;
import com.melnodex.games.aiword.utils.DisplayUtils;
import com.melnodex.games.aiword.utils.JsonUtils2;
import com.melnodex.games.aiword.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class RecordWallFragment extends LoadableFragment implements RecordContract.RecordView {

    /**
     * Holds every item loaded so far, in list order. Item clicks index into it, so it must stay
     * aligned with the adapter's rows. It is cleared on refresh together with the adapter.
     */
    private List<RecordBook> records;
    /**
     * Stays null until the first onDataLoaded call creates it, which is how that method tells the
     * first page from later ones.
     */
    private RecordWallAdapter wallAdapter;

    /**
     * The argument bundle is empty, so LoadableFragment finds no is_delay key and delayLoad
     * defaults to true. The isDelayLoad override below still makes this screen load at once.
     */
    public static RecordWallFragment newInstance() {
        Bundle args = new Bundle();
        RecordWallFragment fragment = new RecordWallFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public RecordWallFragment() {
        records = new ArrayList<>();
    }

    @Override
    protected boolean isDelayLoad() {
        return false;
    }

    @Override
    protected RecordBookPresenter createPresenter() {
        return new RecordBookPresenter(this);
    }

    @Override
    public void onDataLoaded(String json, boolean isRefresh) {
        // A refresh drops both the adapter's rows and records before the new page is added, so the
        // ranks restart from the top.
        if (isRefresh) {
            if (wallAdapter != null) {
                wallAdapter.clear();
            }
            records.clear();
        }
        BaseListModel<RecordBook> model = JsonUtils2.parseList(json, RecordBook.class);
        if (model.list != null) {
            records.addAll(model.list);
            Log.i("load list", "" + model.list.size());
        }
        // On the first page only, spacing is added once (decorations stack their offsets if added
        // again). setupAdapter then wires load-more, the error listener and the no-more view, and
        // the layout manager is chosen.
        if (wallAdapter == null) {
            recyclerView.addItemDecoration(new SpaceItemDecoration());
            wallAdapter = new RecordWallAdapter(context, model.list);
            setupAdapter(wallAdapter);
            wallAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The record is changed in place: the current book's title, bid, cover, audio
                    // and baseUrl are copied onto it so the player receives them along with the
                    // recording.
                    Intent intent = new Intent(context, PlayRecordBookActivity.class);
                    RecordBook recordBook = records.get(position);
                    recordBook.title = BookSession.getCurrentBook().title;
                    recordBook.bid = BookSession.getCurrentBook().bid;
                    recordBook.cover = BookSession.getCurrentBook().cover;
                    recordBook.audio = BookSession.getCurrentBook().audio;
                    recordBook.baseUrl = BookSession.getCurrentBook().baseUrl;
                    intent.putExtra("record_book", recordBook);
                    intent.putExtra("is_self_record", false);
                    startActivity(intent);
                }
            });
            // Pads get two columns, and the adapter's span size lookup for two columns decides how
            // wide each row is.
            if (DisplayUtils.isPad(getContext())) {
                GridLayoutManager manager = new GridLayoutManager(context, 2);
                recyclerView.setLayoutManager(manager);
                manager.setSpanSizeLookup(wallAdapter.getSpanSizeLookup(2));
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
            }
            // Checked on the first page only. If it came back empty, the empty placeholder covers
            // the list.
            if (records.size() == 0) {
                showEmptyPlaceholder();
            }

        } else {
            wallAdapter.addAll(model.list);
        }
        if (!model.status.hasmore) {
            wallAdapter.stopMore();
        }
    }

    @Override
    public Call<ResponseBody> requestPage(int pn, int pc, boolean isRefresh) {
        Map params = ApiClient.getCommonParams();
        params.put("pn", pn);
        params.put("pc", pc);
        params.put("bid", BookSession.getCurrentBook().bid);
        Call<ResponseBody> call = ApiClient.getRetrofit().create(ApiService.class).getRecordWall(params);
        return call;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // super finds the list and may start the first load. getView() is usable here because
        // onCreateView has already run.
        super.onActivityCreated(savedInstanceState);
        getView().setBackgroundResource(R.drawable.bg_gray_white_radius);
    }

    /**
     * Left empty: this list does nothing with the progress or duration reported through the view
     * contract.
     */
    @Override
    public void onProgressChanged(long position) {

    }

    @Override
    public void onTimeChanged(long duration) {

    }


    private class RecordWallAdapter extends RecyclerArrayAdapter<RecordBook> {

        public RecordWallAdapter(Context context, List<RecordBook> records) {
            super(context, records);
        }

        @Override
        public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_record_wall, parent, false);
            return new RecordViewHolder(view);
        }

    }

    private class RecordViewHolder extends BaseViewHolder<RecordBook> {

        ImageView rankIcon;
        TextView rankText;
        ImageView avatar;
        TextView nickname;
        TextView age;
        LevelView levelView;
        TextView uploadTime;
        LinearLayout likeLayout;
        TextView likeCount;

        public RecordViewHolder(View itemView) {
            super(itemView);
            rankIcon = findView(R.id.iv_rank);
            rankText = findView(R.id.tv_rank);
            avatar = findView(R.id.iv_avatar);
            nickname = findView(R.id.tv_nickname);
            age = findView(R.id.tv_age);
            levelView = findView(R.id.level_view);
            uploadTime = findView(R.id.tv_upload_time);
            likeLayout = findView(R.id.ll_dianzan);
            likeCount = findView(R.id.tv_dianzan_count);
        }

        @Override
        public void setData(RecordBook record) {
            // The rank comes from the data position. Positions 0 to 2 get medal images, and later
            // rows get a two-digit number. For example, position 3 shows "04", position 8 shows
            // "09" and position 9 shows "10".
            int position = getDataPosition();
            if (position < 3) {
                rankIcon.setVisibility(View.VISIBLE);
                rankText.setVisibility(View.GONE);
                if (position == 0) {
                    rankIcon.setImageResource(R.drawable.ic_record_rank1);
                } else if (position == 1) {
                    rankIcon.setImageResource(R.drawable.ic_record_rank2);
                } else if (position == 2) {
                    rankIcon.setImageResource(R.drawable.ic_record_rank3);
                }
            } else {
                rankIcon.setVisibility(View.GONE);
                rankText.setVisibility(View.VISIBLE);
                if (position < 9) {
                    rankText.setText("0" + (position + 1));
                } else {
                    rankText.setText("" + (position + 1));
                }
            }
            // Glide shows the default avatar until the picture loads, then crops it to a circle.
            Glide.with(context).load(record.headpic).placeholder(R.drawable.default_avatar)
                    .transform(new CircleCrop()).into(avatar);
            nickname.setText(record.uname);
            age.setText(String.format(getString(R.string._years), record.age));
            levelView.setLevel(record.level);
            uploadTime.setText("录制于：" + TimeUtils.formatTime(record.ctime));
            likeCount.setText("" + record.like);
            // A new listener is set on each bind, so a recycled row likes the record it now shows.
            // Each tap creates a fresh RecordBookPresenter and calls like with the record's rid
            // and uid.
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createPresenter().like(record.rid, record.uid);
                }
            });
        }
    }

    /**
     * Gives every row 13dp below it and 30dp above the first row of the list. On a pad the first
     * row holds positions 0 and 1, so both get the top gap; on a phone only position 0 does. A
     * view with no adapter position gets no top gap.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = DisplayUtils.dp2px(context, 13);
            int position = parent.getChildAdapterPosition(view);
            if (DisplayUtils.isPad(context)) {
                if (position == 0 || position == 1) {
                    outRect.top = DisplayUtils.dp2px(context, 30);
                }
            } else {
                if (position == 0) {
                    outRect.top = DisplayUtils.dp2px(context, 30);
                }
            }
        }
    }
}
