/*
 * Shows user video covers in a StaggeredGridLayoutManager list, choosing a denser item layout when
 * there are more than two columns. Each cover's height is scaled from the item's subCount to
 * pageIndex ratio against a column width. That width is computed once from the screen width and
 * the paddings captured from the first inflated item. Non-item rows are made full-span when
 * attached, and a cover click reports the position minus headerCount to itemClickListener.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.ui.utils.ViewFinder;

public class UserVideoAdapter extends HeaderFooterAdapter<CommonBean> {

    /**
     * -1 marks "not yet read". The paddings are captured from the first inflated item view and
     * reused for all later width calculations.
     */
    private int paddingLeft = -1;
    private int paddingRight = -1;
    /**
     * Picks the item layout in createItemViewHolder and divides the screen width in
     * computeItemWidth.
     */
    public int columns;

    /**
     * 0 means not yet computed. The width is cached after the first call, so later changes to
     * columns or AppEnvironment.WIDTH are not picked up.
     */
    private int cachedWidth = 0;

    public UserVideoAdapter(Context context, int columns) {
        super(context);
        this.columns = columns;
    }

    public static class UserVideoHolder extends RecyclerView.ViewHolder {
        ImageView cover;

        public UserVideoHolder(View view) {
            super(view);
            cover = (ImageView) ViewFinder.findView(view, R.id.video_cover);
        }
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater,
            ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(columns > 2 ? R.layout.item_user_video_list_v2 : R.layout.item_user_video_list, parent,
                        false);
        // Only the first inflation sets the paddings, and later views are assumed to share them.
        if (paddingLeft == -1 || paddingRight == -1) {
            paddingLeft = view.getPaddingLeft();
            paddingRight = view.getPaddingRight();
        }
        return new UserVideoHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommonBean data = getItem(position);
        // A null item leaves the holder untouched.
        if (data == null) {
            return;
        }
        if (getItemViewType(position) == 2) {
            UserVideoHolder userVideoHolder = (UserVideoHolder) holder;
            ViewGroup.LayoutParams lp = userVideoHolder.cover.getLayoutParams();
            // Skipped when either value is 0, which also avoids dividing by pageIndex. For
            // example, a width of 300, subCount 400 and pageIndex 300 give a height of 400.
            if (data.subCount != 0 && data.pageIndex != 0) {
                lp.height = (int) (computeItemWidth() * data.subCount * 1.0 / data.pageIndex);
                userVideoHolder.cover.setLayoutParams(lp);
            }
            ImageLoaderManager.getInstance().displayImageDefault(userVideoHolder.cover, data.imageUrl);
            if (itemClickListener != null) {
                userVideoHolder.cover.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click reports the position relative to the data, without the
                        // headers. For example, with one header, position 3 reports 2.
                        UserVideoAdapter.this.itemClickListener.onItemClick(position - headerCount, v);
                    }
                });
            }
        }

    }

    /**
     * StaggeredGridLayoutManager 没有 setSpanSizeLookup()，非普通条目需设置为占满整行
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // The layout position is read before calling super and used to choose the row's span.
        int position = holder.getLayoutPosition();
        super.onViewAttachedToWindow(holder);
        int type = getItemViewType(position);
        if (type != 2) {
            // The cast assumes a StaggeredGridLayoutManager, which lacks a span lookup, so
            // non-item rows must be marked full-span here.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView
                    .getLayoutParams();
            layoutParams.setFullSpan(true);
        }
    }

    private int computeItemWidth() {
        if (cachedWidth == 0) {
            // Integer division of the screen width by the column count, minus this item's
            // paddings. For example, a width of 1080, 3 columns and paddings of 8 and 8 give 360 -
            // 16 = 344.
            cachedWidth = (AppEnvironment.WIDTH / columns) - (paddingLeft + paddingRight);
        }
        return cachedWidth;
    }

}
