/*
 * Binds video history rows, each showing a title and a cover loaded from the bean's URL with a
 * default placeholder. In edit mode the play icon shows the item's checked state; outside edit
 * mode it is hidden. VideoDownAdapter extends this class and reuses HisHolder and this binding for
 * its ordinary rows.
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
import com.melnodex.child.story.data.ContentItem;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;

public class VideoHisAdapter extends BaseEditAdapter<VideoHisAdapter.HisHolder> {

    public VideoHisAdapter(Context c) {
        super(c);
    }

    @Override
    public void onBindViewHolder(@NonNull HisHolder holder, int position) {
        ContentItem item = getItem(position);
        CommonBean cb = item.getBean();

        // This runs on every full bind so a recycled holder shows the current editMode and checked
        // state.
        updateSelectIcon(holder, position);

        holder.title.setText(item.getTitle());
        // default_vertical_big is passed as the placeholder option for the cover load.
        ImageLoader.getInstance().loadImage(holder.cover, cb.imgUrl, ImageLoader.createOptions(R.drawable.default_vertical_big));

        bindClick(holder.itemView, position);
    }

    @NonNull
    @Override
    public HisHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_video_his, parent, false);
        return new HisHolder(v);
    }

    class HisHolder extends RecyclerView.ViewHolder {

        public ImageView playIcon, cover;
        public TextView title;

        public HisHolder(View v) {
            super(v);
            playIcon = v.findViewById(R.id.iv_play);
            cover = v.findViewById(R.id.iv_cover);
            title = v.findViewById(R.id.tv_title);
        }
    }

    @Override
    protected void updateSelectIcon(VideoHisAdapter.HisHolder holder, int position) {
        ContentItem item = getItem(position);

        // Outside edit mode the icon is GONE, so it takes no space in the row.
        if (!editMode) {
            holder.playIcon.setVisibility(View.GONE);
            return;
        }

        holder.playIcon.setVisibility(View.VISIBLE);
        // The image depends on item.checked; the row must be bound again for a change in selection
        // to show.
        holder.playIcon
                .setImageResource(item.checked ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
    }
}
