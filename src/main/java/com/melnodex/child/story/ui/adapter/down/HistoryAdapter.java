/*
 * Binds history rows, each with a cover, the display name and a selection icon, to the
 * item_video_his layout. updateSelectedState runs on each bind. Unlike the download adapters it
 * makes no exception for any row, so in selection mode every row shows its chosen or unchosen
 * mark.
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

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.CommonBeanWrapper;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;

public class HistoryAdapter extends BaseDownAdapter<HistoryAdapter.HistoryHolder> {

    class HistoryHolder extends RecyclerView.ViewHolder {
        public ImageView playIcon;
        public ImageView coverImage;
        public TextView titleText;


        public HistoryHolder(View v) {
            super(v);
            playIcon = v.findViewById(R.id.iv_play);
            coverImage = v.findViewById(R.id.iv_cover);
            titleText = v.findViewById(R.id.tv_title);
        }
    }

    public HistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryHolder holder, int position) {
        CommonBeanWrapper wrapper = getItem(position);
        CommonBean bean = wrapper.getBean();
        updateSelectedState(holder, position);
        holder.titleText.setText(wrapper.getDisplayName());
        // The cover loads from imageUrl, with default_vertical_big as the placeholder while it
        // loads.
        ImageLoaderManager.getInstance().displayImage2(
                holder.coverImage,
                bean.imageUrl,
                ImageLoaderManager.createPlaceholderOptions(R.drawable.default_vertical_big));
        bindClickListener(holder.itemView, position);
    }

    @NonNull
    @Override
    public HistoryHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_his, viewGroup, false);
        return new HistoryHolder(view);
    }

    @Override
    protected void updateSelectedState(HistoryHolder holder, int position) {
        CommonBeanWrapper wrapper = getItem(position);
        // In selection mode the play icon view is reused as a check mark chosen from
        // wrapper.checked. Outside selection mode the icon is GONE and takes no space.
        if (selectionMode) {
            holder.playIcon.setVisibility(View.VISIBLE);
            final int imageResId = wrapper.checked ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed;
            holder.playIcon.setImageResource(imageResId);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }
    }
}
