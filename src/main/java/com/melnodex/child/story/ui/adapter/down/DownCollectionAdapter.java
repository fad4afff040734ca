/*
 * Binds collections as rows with a cover loaded by Glide, a title and a child count, and supports
 * the selection mode from BaseDownAdapter. In selection mode the play icon shows the checked or
 * unchecked image. Outside it the icon is removed from the layout.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.CommonBeanWrapper;

public class DownCollectionAdapter extends BaseDownAdapter<DownCollectionAdapter.DownCollectionViewHolder> {

    public DownCollectionAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull DownCollectionViewHolder holder, int position) {
        CommonBeanWrapper wrapper = getItem(position);
        CommonBean item = wrapper.getBean();
        // Called before the text is set; the selection visuals depend only on the wrapper's
        // checked flag and selectionMode.
        updateSelectedState(holder, position);

        holder.titleText.setText(item.title);
        // The down_audio_audio_counts string is used as a format pattern and filled with the
        // bean's childNum.
        holder.countText.setText(String.format(context.getString(R.string.down_audio_audio_counts), item.childNum));

        // Glide shows default_story2 until the image arrives, so a recycled row does not keep the
        // previous cover on screen while loading.
        Glide.with(context).load(wrapper.getBean().imageUrl)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.default_story2))
                .into(holder.coverImage);

        bindClickListener(holder.itemView, position);
    }

    @NonNull
    @Override
    public DownCollectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_audio_down_coll, parent, false);
        return new DownCollectionViewHolder(v);
    }

    @Override
    protected void updateSelectedState(DownCollectionAdapter.DownCollectionViewHolder holder, int position) {
        CommonBeanWrapper item = getItem(position);

        if (selectionMode) {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(item.checked ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
        } else {
            // GONE rather than INVISIBLE, so outside selection mode the icon takes no space in the
            // row.
            holder.playIcon.setVisibility(View.GONE);
        }
    }

    class DownCollectionViewHolder extends RecyclerView.ViewHolder {
        public ImageView playIcon;
        public ImageView coverImage;
        public TextView titleText;
        public TextView countText;

        public DownCollectionViewHolder(View itemView) {
            super(itemView);
            playIcon = itemView.findViewById(R.id.iv_play);
            coverImage = itemView.findViewById(R.id.iv_cover);
            titleText = itemView.findViewById(R.id.tv_title);
            countText = itemView.findViewById(R.id.tv_nums);

        }
    }

}
