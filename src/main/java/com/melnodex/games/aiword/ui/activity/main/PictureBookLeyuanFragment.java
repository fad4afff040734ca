/*
 * Lists the collections of the BookTab passed in as book_tab and shows the books of the selected
 * one in a child TinyBookListFragment. onActivityCreated starts the request through the collect
 * presenter. onCollectsLoaded checks and selects the first collection, builds the list, and adds
 * the child fragment for that collection's cid. Tapping another collection moves the check mark,
 * plays its audio and hands its cid to the child as its keyword, while onRetry reissues the
 * request.
 */
package com.melnodex.games.aiword.ui.activity.main;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.games.aiword.R;
import com.melnodex.child.story.ui.view.easyrecyclerview.EasyRecyclerView;
import com.melnodex.games.aiword.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melnodex.games.aiword.ui.activity.collect.CollectContract;
import com.melnodex.games.aiword.ui.activity.collect.CollectPresenterImpl;
import com.melnodex.games.aiword.ui.base.BaseViewFragment;
import com.melnodex.games.aiword.ui.model.BookCollect;
import com.melnodex.games.aiword.ui.model.BookTab;
import com.melnodex.games.aiword.ui.model.PictureBook;
import com.melnodex.games.aiword.ui.model.PictureBookClassify;
import com.melnodex.games.aiword.utils.DisplayUtils;
import com.melnodex.games.aiword.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页-绘本乐园
 */
public class PictureBookLeyuanFragment extends BaseViewFragment implements CollectContract.CollectView{

    private CollectAdapter adapter;

    private TinyBookListFragment tinyBookListFragment;

    private EasyRecyclerView easyRecyclerView;

    private List<PictureBookClassify> classifies = new ArrayList<>();
    List<PictureBook> books = new ArrayList<>();

    RecyclerView recyclerView;

    private CollectContract.CollectPresenter presenter;

    /**
     * Keeps a second onActivityCreated run on the same instance from requesting the list again.
     */
    private boolean collectsLoaded = false;

    /**
     * Backs the adapter directly, so checked flags changed here show on the next rebind.
     */
    private List<BookCollect> collects = new ArrayList<>();

    /**
     * The collection whose books the child fragment shows.
     */
    private BookCollect selectedCollect;

    private BookTab bookTab = null;

    public static PictureBookLeyuanFragment newInstance(){
        return new PictureBookLeyuanFragment();
    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_picturebook_leyuan, container,false);
    }

    @Override
    protected void onRetry() {
        loadCollects();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recyclerView = getView().findViewById(R.id.rv_picture_book_classify);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));

        // book_tab must be in the arguments, since its id is what loadCollects requests.
        bookTab = (BookTab) getArguments().getSerializable("book_tab");

        // The flag is set as soon as the request is issued, not when it succeeds, so any later
        // reload goes through onRetry.
        if(!collectsLoaded){
            loadCollects();
            collectsLoaded = true;
        }
    }

    /**
     * Must be called only after selectedCollect is set; an empty collection list leaves it null,
     * so onCollectsLoaded does not call this then.
     */
    private void addTinyBookListFragment(){

        // The bundle carries the collection cid as a string under book_type_id_key, plus
        // for_collect_key set to true.
        tinyBookListFragment = TinyBookListFragment.newInstance5();
        //表示是合辑，传递合辑的id
        Bundle bundle = new Bundle();
        bundle.putString("book_type_id_key","" + selectedCollect.cid);
        bundle.putBoolean("for_collect_key", true);
        tinyBookListFragment.setArguments(bundle);

        // Added once into fl_container; later selections reuse this instance through loadTinyBooks
        // instead of adding another.
        getChildFragmentManager().beginTransaction().add(R.id.fl_container,tinyBookListFragment).commit();
    }

    private void loadTinyBooks(){
        // Needs the child fragment to exist. A row can only be tapped once a non-empty list has
        // arrived, and onCollectsLoaded added the child in that same call.
        tinyBookListFragment.setKeyword(""+selectedCollect.cid);
    }


    public void loadCollects(){
        // The presenter is created on first use and kept for later retries.
        if(presenter == null){
            presenter = new CollectPresenterImpl(this);
        }
        presenter.requestCollects(bookTab.id);
    }

    @Override
    public void onLoadFinished() {
        showContent();
    }

    @Override
    public void onCollectsLoaded(List<BookCollect> collects2) {
        // The first collection starts checked, so its row is highlighted on the first bind.
        if (collects2 != null && collects2.size() > 0){
            collects2.get(0).checked = true;
            selectedCollect = collects2.get(0);
        }

        collects.addAll(collects2);

        adapter = new CollectAdapter(context,collects);

        recyclerView.addItemDecoration(new CollectItemDecoration());
        recyclerView.setAdapter(adapter);

        if (selectedCollect != null){
            addTinyBookListFragment();
        }
    }

    private class CollectItemDecoration extends RecyclerView.ItemDecoration{
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Every row gets 20dp of space below it, and the first row also gets 13dp above it.
            outRect.bottom = DisplayUtils.dp2px(context, 20);

            int position = parent.getChildAdapterPosition(view);
            if(position == 0){
                outRect.top = DisplayUtils.dp2px(context, 13);
            }
        }
    }

    private class CollectAdapter extends RecyclerArrayAdapter<BookCollect>{

        public CollectAdapter(Context context, List<BookCollect> data) {
            super(context, data);
        }

        @Override
        public com.melnodex.games.aiword.easyrecyclerview.adapter.BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(PictureBookLeyuanFragment.this.context).inflate(R.layout.item_simple_collect,parent,false);
            return new CollectViewHolder(view);
        }
    }

    private class CollectViewHolder extends com.melnodex.games.aiword.easyrecyclerview.adapter.BaseViewHolder<BookCollect>{

        TextView classifyView = findView(R.id.tv_classify);

        public CollectViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setData(BookCollect collect) {
            // Checked rows get the bg_classify background and white text, while other rows lose
            // the background and use c_5c5f66.
            classifyView.setText(collect.title);
            if(collect.checked){
                classifyView.setBackgroundResource(R.drawable.bg_classify);
                classifyView.setTextColor(ContextCompat.getColor(PictureBookLeyuanFragment.this.context,R.color.white));
            }else {
                classifyView.setBackground(null);
                classifyView.setTextColor(ContextCompat.getColor(PictureBookLeyuanFragment.this.context,R.color.c_5c5f66));
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the tapped position stays checked. For example, tapping position 2 of
                    // four clears positions 0, 1 and 3, and the rebind moves the highlight to
                    // position 2.
                    int position = getItemPosition();
                    for (int i = 0; i < collects.size(); i++) {
                        collects.get(i).checked = i == position;
                        adapter.notifyDataSetChanged();
                    }
                    selectedCollect = collect;
                    SoundPlayer.getInstance().play(selectedCollect.audio);
                    loadTinyBooks();
                }
            });
        }
    }
}
