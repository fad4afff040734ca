/*
 * Lists the books collected under one BookTab. The tab comes from the fragment arguments and its
 * id is the only request parameter, so every load returns the whole list. onDataLoaded refills
 * collects and attaches a new CollectAdapter with layout and spacing, and tapping a row opens
 * CollectBookActivity. Each row shows a cover, a name, a finished or updating badge, and a button
 * that plays the entry's audio.
 */
package com.melnodex.games.aiword.ui.activity.main;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.easyrecyclerview.adapter.BaseViewHolder;
import com.melnodex.games.aiword.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melnodex.games.aiword.http.ApiClient;
import com.melnodex.games.aiword.http.ApiService;
import com.melnodex.games.aiword.ui.activity.collect.CollectBookActivity;
import com.melnodex.games.aiword.ui.base.LoadableFragment;
import com.melnodex.games.aiword.ui.model.BaseListModel;
import com.melnodex.games.aiword.ui.model.BookCollect;
import com.melnodex.games.aiword.ui.model.BookTab;
import com.melnodex.games.aiword.utils.DisplayUtils;
import com.melnodex.games.aiword.utils.JsonUtils2;
import com.melnodex.games.aiword.utils.SoundPlayer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class BookCollectFragment extends LoadableFragment {
    private CollectAdapter adapter;
    /**
     * Read from the arguments in onActivityCreated; requestPage needs it to be set.
     */
    private BookTab bookTab;
    /**
     * The list that backs the adapter. Clicks index into this list, so it must stay in the same
     * order as the rows on screen.
     */
    private List<BookCollect> collects = new ArrayList<>();

    /**
     * Adds a 27dp bottom gap under every row and a 10dp top gap above the first row. On a tablet
     * the grid has two columns, so positions 0 and 1 both belong to the first row; on a phone only
     * position 0 does.
     */
    private class CollectItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.bottom = DisplayUtils.dip2px(BookCollectFragment.this.context, 27.0f);
            int position = parent.getChildAdapterPosition(view);
            if (DisplayUtils.isTablet(BookCollectFragment.this.context)) {
                if (position == 0 || position == 1) {
                    outRect.top = DisplayUtils.dip2px(BookCollectFragment.this.context, 10.0f);
                }
            } else if (position == 0) {
                outRect.top = DisplayUtils.dip2px(BookCollectFragment.this.context, 10.0f);
            }
        }
    }

    private class CollectAdapter extends RecyclerArrayAdapter<BookCollect> {
        public CollectAdapter(Context context, List<BookCollect> list) {
            super(context, list);
        }

        @Override
        public BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            return new CollectViewHolder(LayoutInflater.from(BookCollectFragment.this.context).inflate(R.layout.item_book_album, parent, false));
        }
    }

    /**
     * coverView is filled in a field initializer. That initializer runs right after
     * super(itemView), so findView can already see the item view.
     */
    private class CollectViewHolder extends BaseViewHolder<BookCollect> {
        ImageView audioView;
        TextView completeView;
        ImageView coverView = ((ImageView) findView(R.id.iv_album_cover));
        TextView nameView;

        public CollectViewHolder(View itemView) {
            super(itemView);
            this.completeView = (TextView) findView(R.id.tv_complete);
            this.audioView = (ImageView) findView(R.id.iv_play_audio);
            this.nameView = (TextView) findView(R.id.tv_album_name);
        }

        @Override
        public void setData(final BookCollect book) {
            ((RequestBuilder) Glide.with(BookCollectFragment.this.context).load(book.pic)
                    .placeholder(R.drawable.ic_default_img)).into(this.coverView);
            // The finish flag picks both the badge background and its text, so finished and
            // updating entries look different.
            if (book.finish) {
                this.completeView.setBackgroundResource(R.drawable.bg_fit_child);
                this.completeView.setText(R.string.already_complete);
            } else {
                this.completeView.setBackgroundResource(R.drawable.bg_album_updating);
                this.completeView.setText(R.string.updating);
            }
            this.nameView.setText(book.title);
            // The listener closes over this row's book, so when a holder is rebound to another
            // entry the new listener replaces the old one.
            this.audioView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundPlayer.getInstance().play(book.audio);
                }
            });
        }
    }

    @Override
    public void onDataLoaded(String json, boolean refresh) {
        // Each load returns the whole list, so collects is cleared before the results are added.
        BaseListModel<BookCollect> listModel = JsonUtils2.parseList(json, BookCollect.class);
        this.collects.clear();
        this.collects.addAll(listModel.list);
        this.adapter = new CollectAdapter(this.context, this.collects);
        this.recyclerView.addItemDecoration(new CollectItemDecoration());
        this.recyclerView.setAdapter(this.adapter);
        // The BookCollect at the tapped position is passed to CollectBookActivity as a
        // Serializable extra under "collect".
        this.adapter.setOnItemClickListener(new RecyclerArrayAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(BookCollectFragment.this.context, CollectBookActivity.class);
                intent.putExtra("collect", (Serializable) BookCollectFragment.this.collects.get(position));
                BookCollectFragment.this.startActivity(intent);
            }
        });
        // Tablets use a two-column grid with the adapter's span lookup for two spans. Phones use a
        // vertical linear list (orientation 1, not reversed).
        if (DisplayUtils.isTablet(getContext())) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this.context, 2);
            this.recyclerView.setLayoutManager(gridLayoutManager);
            gridLayoutManager.setSpanSizeLookup(this.adapter.getSpanSizeLookup(2));
        } else {
            this.recyclerView.setLayoutManager(new LinearLayoutManager(this.context, 1, false));
        }
        // The empty view is shown only when the latest load returned nothing.
        if (this.collects.size() == 0) {
            showEmpty();
        }
    }

    @Override
    public Call<ResponseBody> requestPage(int pn, int pc, boolean refresh) {
        // pn, pc and refresh are ignored; the request carries only the common params and the tab
        // id.
        Map<String, Object> params = ApiClient.getCommonParams();
        params.put("id", this.bookTab.id);
        return ApiClient.getRetrofit().create(ApiService.class).getCollectBooks(params);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // newInstance attaches no arguments, so the caller has to supply a Bundle holding a
        // BookTab under "book_tab". This field is set before the superclass's onActivityCreated
        // runs.
        this.bookTab = (BookTab) getArguments().getSerializable("book_tab");
        super.onActivityCreated(savedInstanceState);
    }

    public static BookCollectFragment newInstance() {
        return new BookCollectFragment();
    }
}
