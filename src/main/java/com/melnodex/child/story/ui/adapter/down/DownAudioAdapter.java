/*
 * Binds audio tracks into numbered rows showing title, artist, VIP mark and play count, and
 * highlights the track that PlaybackState reports as playing. Full binds and selection-only
 * refreshes both end in updateSelectedState. That method decides whether the left slot shows the
 * 1-based index, an animated playing icon or a selection checkbox. The download button and
 * progress text in the row layout are hidden on every bind.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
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
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.core.utils.StringUtils;
import app.codec.DateTextUtils;

import java.util.Locale;

public class DownAudioAdapter extends BaseDownAdapter<DownAudioAdapter.DownAudioViewHolder> {
    /**
     * Title color for the row whose tableId matches the playing track; normalColor is used for
     * every other row.
     */
    private int playingColor = Color.parseColor("#00d3de");
    private int normalColor = Color.parseColor("#3b424c");
    private int accentColor = Color.parseColor("#fe8a27");


    public DownAudioAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull DownAudioViewHolder holder, int position) {
        CommonBean item = getItem(position).getBean();
        bindClickListener(holder.itemView, position);
        item.position = position;

        // Numbers are 1-based, so position 0 shows "1".
        holder.indexText.setText(String.format(Locale.getDefault(),"%d",position+1));

        holder.titleText.setText(item.title);

        updateSelectedState(holder, position);

        // A row counts as playing only while PlaybackState.mPlaying is true and its tableId equals
        // PlaybackState.mRid. The bean's isFavorite flag is set to that same result.
        if(PlaybackState.mPlaying&&PlaybackState.mRid==item.tableId)
        {
            holder.titleText.setTextColor(playingColor);
            item.isFavorite = true;
        } else {
            holder.titleText.setTextColor(normalColor);
            item.isFavorite = false;
        }


        // An empty artist falls back to a fixed default label.
        if(StringUtils.isEmpty(item.artist)){
            holder.subtitleText.setText("童谣乐园");
        }else {
            holder.subtitleText.setText(item.artist);


        }
        holder.vipMark.setVisibility(item.isVip?View.VISIBLE:View.GONE);
        holder.playCountText.setText(DateTextUtils.formatCount(item.playCount));

        // Hidden on every bind, so no row of this adapter shows the download button or progress
        // text, recycled ones included.
        holder.downloadButton.setVisibility(View.GONE);
        holder.progressText.setVisibility(View.GONE);
    }

    @NonNull
    @Override
    public DownAudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_list_audio, parent, false);
        return new DownAudioViewHolder(v);
    }

    @Override
    protected void updateSelectedState(DownAudioViewHolder holder, int position) {
        CommonBeanWrapper item = getItem(position);
        CommonBean bean = item.getBean();
        // The playing icon's drawable may not be an AnimationDrawable; ad is then null and the
        // start and stop calls below are skipped.
        AnimationDrawable ad = holder.playingIcon.getDrawable() instanceof AnimationDrawable ? (AnimationDrawable) holder.playingIcon.getDrawable() : null;

        // In selection mode the checkbox replaces both the index and the playing animation. The
        // animation is stopped so it does not keep running while hidden.
        if (selectionMode) {
            holder.playIcon.setVisibility(View.VISIBLE);
            holder.playIcon.setImageResource(item.checked ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
            holder.indexText.setVisibility(View.INVISIBLE);
            holder.playingIcon.setVisibility(View.INVISIBLE);

            if (ad != null) {
                ad.stop();
            }
        } else {
            holder.playIcon.setVisibility(View.INVISIBLE);
            // Uses the same playing test as the title color. Only the matching row swaps its index
            // for the animated icon. Every other row stops its animation, since a recycled holder
            // may still carry a running one.
            if(PlaybackState.mPlaying&&PlaybackState.mRid==bean.tableId)
            {
                holder.playingIcon.setVisibility(View.VISIBLE);
                holder.indexText.setVisibility(View.INVISIBLE);
                if (ad != null) {
                    ad.start();
                }
            } else {
                holder.playingIcon.setVisibility(View.INVISIBLE);
                holder.indexText.setVisibility(View.VISIBLE);
                if (ad != null) {
                    ad.stop();
                }
            }
           }
    }


    /**
     * Holds the row views looked up once for each inflated item_list_audio layout; playIcon
     * doubles as the selection checkbox.
     */
    class DownAudioViewHolder extends RecyclerView.ViewHolder {
        public TextView indexText;
        public TextView titleText;
        public ImageView downloadButton;
        public TextView progressText;
        public TextView subtitleText;
        public ImageView playingIcon;
        public TextView playCountText;
        public ImageView vipMark;
        public ImageView playIcon;

        public DownAudioViewHolder(View itemView) {
            super(itemView);
            indexText = itemView.findViewById(R.id.item_index);
            titleText = itemView.findViewById(R.id.item_title);
            downloadButton = itemView.findViewById(R.id.download_btn);
            progressText = itemView.findViewById(R.id.item_dl_progress);
            subtitleText = itemView.findViewById(R.id.item_subtitle);
            playingIcon = itemView.findViewById(R.id.icon_playing);
            playCountText = itemView.findViewById(R.id.tv_item_playcnt);
            vipMark = itemView.findViewById(R.id.item_vip_mark);
            playIcon = itemView.findViewById(R.id.iv_play);
        }
    }


}
