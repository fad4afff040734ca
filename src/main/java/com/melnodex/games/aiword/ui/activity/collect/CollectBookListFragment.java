/*
 * Puts a collection header above the inherited book list. After the base fragment is set up, it
 * reads the BookCollect from its arguments and sets both title views and a status label and
 * background chosen by the finish flag. It also loads a blurred background image, the cover and
 * the description, and makes the back button close the host activity. createContentView supplies
 * the layout in which all of these views are looked up.
 */
package com.melnodex.games.aiword.ui.activity.collect;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.activity.main.BookListFragment;
import com.melnodex.games.aiword.ui.model.BookCollect;
import com.google.android.material.appbar.AppBarLayout;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class CollectBookListFragment extends BookListFragment {

    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private TextView titleView;
    private ConstraintLayout topContainer;
    private TextView collapsedTitleView;
    private ImageView blurCoverView;
    private ImageView coverView;
    private TextView descView;
    private TextView completedView;
    private BookCollect collect;
    private boolean loaded = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arguments must hold "collect". newInstance2 attaches no arguments, so whoever
        // creates the fragment has to set them before adding it, as CollectBookActivity does.
        collect = (BookCollect)getArguments().getSerializable("collect");
        toolbar = getView().findViewById(R.id.toolbar);
        appBarLayout = getView().findViewById(R.id.abl_head);
        topContainer = getView().findViewById(R.id.top_container);
        collapsedTitleView = getView().findViewById(R.id.tv_title2);
        blurCoverView = getView().findViewById(R.id.iv_blur_cover);
        descView = getView().findViewById(R.id.tv_desc);
        completedView = getView().findViewById(R.id.tv_completed);
        titleView = getView().findViewById(R.id.tv_title);
        coverView = getView().findViewById(R.id.iv_cover);

        // Both title views get the same text.
        collapsedTitleView.setText(collect.title);
        titleView.setText(collect.title);
        if (collect.finish){
            completedView.setText("已完结");
            completedView.setBackgroundResource(R.drawable.bg_collect_completed);
        }else{
            completedView.setText("更新中");
            completedView.setBackgroundResource(R.drawable.bg_collect_uncompleted);
        }
        // pic is loaded blurred into the background view, with a placeholder shown while loading;
        // cover is loaded unmodified into the cover view.
        Glide.with(this).load(collect.pic).placeholder(R.drawable.ic_default_img)
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(25, 10)))
                .into(blurCoverView);
        Glide.with(this).load(collect.cover).into(coverView);

        getView().findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // An empty or null description leaves the layout's own text in place.
        if (!TextUtils.isEmpty(collect.desc)){
            descView.setText(collect.desc);
        }
    }

    public static CollectBookListFragment newInstance2(){
        return new CollectBookListFragment();
    }

    /**
     * Replaces the base list fragment's content with the collection layout; the inflater passed in
     * is not used, and one is taken from the context instead.
     */
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.activity_book_collect, container, false);
    }
}
