/*
 * Binds audio rows showing a 1-based index and the wrapper's display name, with the same selection
 * mode as the other BaseDownAdapter lists. In selection mode the checkbox icon takes the index's
 * place. Otherwise the index is shown and the icon is hidden.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBeanWrapper;

import java.util.Locale;

public class HistoryAudioAdapter extends BaseDownAdapter<HistoryAudioAdapter.HistoryAudioViewHolder> {
    private int playingColor = Color.parseColor("#00d3de");
    private int normalColor = Color.parseColor("#3b424c");
    private int accentColor = Color.parseColor("#fe8a27");


    public HistoryAudioAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryAudioViewHolder holder, int position) {
        CommonBeanWrapper wrapper = getItem(position);
        bindClickListener(holder.itemView, position);
        // Writes the current position into the bean on each full bind, so the bean carries the row
        // it was last drawn at.
        wrapper.getBean().position = position;
        holder.indexText.setText(String.format(Locale.getDefault(), "%d", position + 1));
        // Takes the text from the wrapper's getDisplayName rather than the bean's title.
        holder.titleText.setText(wrapper.getDisplayName());
        updateSelectedState(holder, position);
    }

    @NonNull
    @Override
    public HistoryAudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_audio_his, parent, false);
        return new HistoryAudioViewHolder(v);
    }


    @Override
    protected void updateSelectedState(HistoryAudioViewHolder holder, int position) {
        CommonBeanWrapper item = getItem(position);

        // Both branches use INVISIBLE, which keeps the slot's size fixed, so toggling selection
        // mode does not shift the title.
        if (selectionMode) {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(item.checked ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
            holder.indexText.setVisibility(View.INVISIBLE);
        } else {
            holder.playIcon.setVisibility(View.INVISIBLE);
            holder.indexText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * playIcon doubles as the selection checkbox.
     */
    class HistoryAudioViewHolder extends RecyclerView.ViewHolder {
        public TextView indexText;
        public TextView titleText;
        public ImageView playingIcon;
        public ImageView playIcon;

        public HistoryAudioViewHolder(View itemView) {
            super(itemView);
            indexText = itemView.findViewById(R.id.item_index);
            titleText = itemView.findViewById(R.id.item_title);
            playingIcon = itemView.findViewById(R.id.icon_playing);
            playIcon = itemView.findViewById(R.id.iv_play);
        }
    }
}
