/*
 * Binds user history entries into rows inflated from item_user_his. Each cover is sized from the
 * screen width, computed once when the adapter is built. An item whose isMore is true becomes an
 * icon-only row with an empty title. Every other item shows a sized cover and its title; the cover
 * is a built-in audio drawable for resType 2 and an image loaded from the bean's URL otherwise.
 * Both branches set the cover and icon visibility explicitly, because a recycled holder may still
 * carry the other branch's state.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppStrings;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.ContentItem;
import com.melnodex.child.story.ui.adapter.RecyclerViewAdapter;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;

public class UserHisAdapter extends RecyclerViewAdapter<UserHisAdapter.Holder, ContentItem> {

    /**
     * Computed once in the constructor and shared by every row, so all covers have the same 104:58
     * shape.
     */
    private int itemWidth, itemHeight;

    public UserHisAdapter(Context c) {
        super(c);
        // With AppStrings.WIDTH of 1080, itemWidth is (int)(1080 / 3.4) = 317, and itemHeight is
        // (int)(317 * 58 / 104) = (int)176.79 = 176.
        itemWidth = (int) (AppStrings.WIDTH / 3.4);
        itemHeight = (int) (itemWidth * 58.0f / 104.0f);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ContentItem item = getItem(position);
        CommonBean cb = item.getBean();

        // The click is bound before the branch, so the "more" row and normal rows are both
        // clickable.
        bindClick(holder.itemView, position);

        if (item.isMore()) { // 更多
            holder.title.setText("");
            holder.cover.setVisibility(View.GONE);

            holder.moreIcon.setVisibility(View.VISIBLE);
            // The cast only succeeds if moreIcon's parent in item_user_his is a ConstraintLayout;
            // any other parent throws ClassCastException here and in the cover branch.
            ViewGroup.MarginLayoutParams lp =
                    (ConstraintLayout.LayoutParams) holder.moreIcon.getLayoutParams();
            // The icon is made square at the cover height, so a "more" row is as tall as a normal
            // one.
            lp.width = lp.height = (itemHeight);
            holder.moreIcon.setLayoutParams(lp);
        } else { // 非更多
            ViewGroup.MarginLayoutParams lp =
                    (ConstraintLayout.LayoutParams) holder.cover.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            holder.cover.setLayoutParams(lp);

            holder.cover.setVisibility(View.VISIBLE);
            holder.moreIcon.setVisibility(View.GONE);

            holder.title.setText(item.getTitle());

            // Items with resType 2 use a fixed drawable and never read cb.imgUrl; cb is only
            // dereferenced on the non-"more" path.
            if (item.resType == 2) {
                holder.cover.setImageResource(R.drawable.ic_his_audio);
            } else {
                ImageLoader.getInstance().displayImage(holder.cover, cb.imgUrl);
            }
        }

    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_user_his, parent, false);
        return new Holder(v);
    }

    public class Holder extends RecyclerView.ViewHolder {

        public ImageView cover;
        public ImageView moreIcon;
        public TextView title;
        public TextView progress;

        public Holder(@NonNull View v) {
            super(v);
            cover = v.findViewById(R.id.iv_cover);
            moreIcon = v.findViewById(R.id.v_more);
            title = v.findViewById(R.id.tv_title);
            progress = v.findViewById(R.id.tv_prog);
        }
    }
}
