/*
 * Reuses HistoryAdapter's row binding, but draws a flagged wrapper as a fixed entry. That entry
 * has the ic_video_down_more cover, the cache_more_video title and no play icon, and it stays
 * clickable through bindClickListener.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBeanWrapper;

public class DownVideoMoreAdapter extends HistoryAdapter {

    @Override
    public void onBindViewHolder(@NonNull HistoryHolder holder, int position) {
        CommonBeanWrapper wrapper = getItem(position);
        if (wrapper.isFlagged()) {
            holder.playIcon.setVisibility(View.GONE);
            holder.coverImage.setImageResource(R.drawable.ic_video_down_more);
            holder.titleText.setText(R.string.cache_more_video);
            bindClickListener(holder.itemView, position);
        } else {
            super.onBindViewHolder(holder, position);
        }
    }

    public DownVideoMoreAdapter(Context context) {
        super(context);
    }
}
