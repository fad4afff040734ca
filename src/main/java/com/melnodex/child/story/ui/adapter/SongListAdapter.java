/*
 * Binds song rows for a BaseHolderAdapter using a StoryBanzouParser, marking one current row with
 * a playing icon and a highlight colour. currentPosition is the shared state: bindItem reads it,
 * and setCurrentPosition updates it and asks the list view to redraw the old and new rows. The
 * download button shows a silence marker, play or pause state, a progress bar or a download
 * prompt, chosen from tableId, wordCount, progress and isFavorite.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.ViewParser.Impl.StoryBanzouParser;
import com.melnodex.ui.widget.PullAndLoadListView;

import java.util.Locale;

public class SongListAdapter extends BaseHolderAdapter<StoryBanzouParser, CommonBean> {

    /**
     * Starts at 0, so the first row is highlighted before any call to setCurrentPosition.
     */
    private int currentPosition = 0;
    /**
     * Parsed once per adapter from the hex string.
     */
    private int highlightColor = Color.parseColor("#00d3de");

    public SongListAdapter(Context context) {
        super(context, new StoryBanzouParser());
    }

    @Override
    public void bindItem(StoryBanzouParser holder, CommonBean bean, int position) {
        bean.position = position;
        holder.title.setText(bean.title);
        // The current row hides its index number and shows the playing icon instead.
        if (position == currentPosition) {
            holder.index.setVisibility(View.INVISIBLE);
            holder.playingIcon.setVisibility(View.VISIBLE);
            holder.title.setTextColor(highlightColor);
        } else {
            holder.index.setVisibility(View.VISIBLE);
            holder.playingIcon.setVisibility(View.GONE);
            holder.index.setText(String.format(Locale.getDefault(), "%d.", position + 1));
            holder.title.setTextColor(Color.WHITE);
            // Replaced below in each branch except the progress branch, where the button is hidden
            // anyway.
            holder.downloadButton.setImageResource(R.drawable.btn_dload_banzou_downloading);
        }

        // Reset on every bind because a recycled row may still hold the previous item's button or
        // progress bar state.
        holder.downloadButton.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.INVISIBLE);
        if (bean.tableId == -1) {//静音项
            holder.downloadButton.setImageResource(R.drawable.icon_silence_banzou);
        } else if (bean.wordCount == 1 || bean.progress > 0) {
            if (bean.wordCount == 1) {
                // isFavorite takes precedence, showing the pause icon even on the current row.
                if (bean.isFavorite) {
                    holder.downloadButton.setImageResource(R.drawable.icon_banzou_pause);
                } else if (position == currentPosition) {
                    holder.downloadButton.setImageResource(R.drawable.icon_banzou_play_selected);
                } else {
                    holder.downloadButton.setImageResource(R.drawable.icon_banzou_play_normal);
                }
            } else {
                holder.downloadButton.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(bean.progress);
            }
        } else {
            holder.downloadButton.setImageResource(R.drawable.btn_dload_banzou_normal);
        }
    }

    /**
     * Keeps the old index before overwriting it so both rows can be redrawn individually instead
     * of the whole list; a previous value of -1 skips the second redraw.
     */
    public void setCurrentPosition(PullAndLoadListView lv, int position) {
        int lastPosition = currentPosition;
        currentPosition = position;

        // redraw the new and the previous current row
        lv.refreshItem(currentPosition);
        if (lastPosition != -1) {
            lv.refreshItem(lastPosition);
        }
    }

    /**
     * Looks up the item at currentPosition.
     */
    public CommonBean getCurrentItem() {
        return getItem(currentPosition);
    }
}
