/*
 * Adds one row kind to the video history list: an item whose isDownMore is true becomes a fixed
 * "cache more episodes" entry with its own icon and the play icon hidden. Every other row is bound
 * by the parent adapter.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.ContentItem;

public class VideoDownAdapter extends VideoHisAdapter {

    public VideoDownAdapter(Context c) {
        super(c);
    }

    @Override
    public void onBindViewHolder(@NonNull HisHolder holder, int position) {
        ContentItem item = getItem(position);
        if (item.isDownMore()) { // “更多”
            holder.playIcon.setVisibility(View.GONE);
            holder.cover.setImageResource(R.drawable.ic_video_down_more);
            holder.title.setText("缓存更多集数");
            // The click is bound here because the super call, which would otherwise bind it, is
            // skipped for this row.
            bindClick(holder.itemView, position);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }
}
