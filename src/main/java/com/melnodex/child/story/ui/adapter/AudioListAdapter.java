/*
 * Binds rows of an audio list through AudioListParser holders: an index or a playing animation,
 * the title, the artist, the play count, a VIP mark and a trailing control. The playing row is
 * found by comparing the static PlaybackState.mRid with each item's tableId while
 * PlaybackState.mPlaying is true. The trailing control depends on the item and the adapter state.
 * Collection rows (method 1) show a favourite toggle, edit mode shows a plain button, and
 * otherwise download status is shown unless banList bit 0 is set on the headerBean or the item.
 * Share and download clicks go to the inherited itemClickListener with the position as tag.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnodex.child.games.babysong.R;
import app.display.DensityUtils;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.ui.adapter.ViewParser.Impl.AudioListParser;
import com.melnodex.core.utils.StringUtils;

import app.codec.DateTextUtils;

import java.util.Locale;

/**
 * 通用音频列表
 */

public class AudioListAdapter extends BaseHolderAdapter<AudioListParser, CommonBean> {

    /**
     * Optional. When set, its banList bit 0 hides download controls for every row.
     */
    private CommonBean headerBean;
    private boolean showIndex = true;
    private boolean editMode = false;
    private boolean showPlayingAnim = false;
    /**
     * Overridden from resources when showPlayingAnim is true.
     */
    private int playingColor = Color.parseColor("#00d3de");
    private int normalColor = Color.parseColor("#3b424c");
    /**
     * Colours the collection prefix on method 1 rows.
     */
    private int collectColor = Color.parseColor("#fe8a27");

    public AudioListAdapter(Context context, boolean showPlayingAnim, CommonBean headerBean) {
        this(context, showPlayingAnim);
        this.headerBean = headerBean;
    }

    public AudioListAdapter(Context context, boolean showPlayingAnim) {
        super(context, new AudioListParser());
        this.showPlayingAnim = showPlayingAnim;
        if (showPlayingAnim) {
            playingColor = context.getResources().getColor(R.color.playing_audio_color);
        }
    }

    public AudioListAdapter(Context context) {
        super(context, new AudioListParser());
    }

    /**
     * Only stores the flag, which takes effect at the next bind.
     */
    public void setEditMode(boolean enabled) {
        editMode = enabled;
    }

    @Override
    public void bindItem(AudioListParser aViewHolder, CommonBean info, int pos) {
        // Keeps the bean's position in step with the row it is bound to.
        info.position = pos;
        // The number is 1-based, so the item at position 0 shows "1".
        aViewHolder.index.setText(String.format(Locale.getDefault(), "%d", (pos + 1)));
        aViewHolder.title.setText(info.title);
        AnimationDrawable adraw = null;
        // The animation is driven only when the holder's icon already holds an AnimationDrawable.
        // With showPlayingAnim, that drawable is first replaced by a fresh copy of
        // anim_audio_playing_detail.
        if (aViewHolder.playingIcon.getDrawable() instanceof AnimationDrawable) {
            if (showPlayingAnim) {
                aViewHolder.playingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.anim_audio_playing_detail));
            }
            adraw = (AnimationDrawable) aViewHolder.playingIcon.getDrawable();
        }


        // Both the static playing flag and a matching id are required, so a paused track with the
        // same id is drawn as not playing.
        if (PlaybackState.mPlaying && PlaybackState.mRid == info.tableId) {
            aViewHolder.playingIcon.setVisibility(View.VISIBLE);
            aViewHolder.index.setVisibility(View.INVISIBLE);
            // On this list, isFavorite is set to whether the row is the current playing track, and
            // it is overwritten on every bind.
            info.isFavorite = true;
            aViewHolder.title.setTextColor(playingColor);
            if (adraw != null) {
                adraw.start();
            }
            info.isFavorite = true;
        } else {
            info.isFavorite = false;
            aViewHolder.playingIcon.setVisibility(View.INVISIBLE);
            aViewHolder.index.setVisibility(View.VISIBLE);
            aViewHolder.title.setTextColor(normalColor);
            if (adraw != null) {
                adraw.stop();
            }

        }

        aViewHolder.shareButton.setTag(pos);
        aViewHolder.shareButton.setOnClickListener(itemClickListener);
        String artyst = info.artist;
        // An empty artist falls back to a fixed placeholder subtitle.
        if (StringUtils.isEmpty(artyst)) {
            aViewHolder.subtitle.setText("快乐童谣");
        } else {
            aViewHolder.subtitle.setText(info.artist);
        }

        aViewHolder.vipMark.setVisibility(info.isVip ? View.VISIBLE : View.GONE);
        aViewHolder.playCount.setText(DateTextUtils.formatCount(info.playCount));
        // Collection rows hide the count and the subtitle and get a coloured prefix before the
        // title. The download button is reused as a favourite toggle driven by isChecked.
        if (info.method == 1) {
            aViewHolder.playCount.setVisibility(View.GONE);
            aViewHolder.subtitle.setVisibility(View.GONE);
            SpannableString spannableString = new SpannableString("[合集]" + info.title);
            // The span covers indexes 0 to 4, which is exactly the four bracket-and-label
            // characters of the prefix.
            spannableString.setSpan(new ForegroundColorSpan(collectColor), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            aViewHolder.title.setText(spannableString);
            aViewHolder.downloadButton.setVisibility(View.VISIBLE);
            aViewHolder.downloadProgress.setVisibility(View.GONE);
            aViewHolder.downloadButton.setImageResource(info.isChecked ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
            aViewHolder.downloadButton.setTag(pos);
            aViewHolder.downloadButton.setOnClickListener(itemClickListener);
        } else {
            aViewHolder.playCount.setVisibility(View.VISIBLE);
            aViewHolder.subtitle.setVisibility(View.VISIBLE);

            // In edit mode the button is shown with a click handler, but its image is left as last
            // set.
            if (editMode) {
                aViewHolder.downloadButton.setVisibility(View.VISIBLE);
                aViewHolder.downloadProgress.setVisibility(View.GONE);
                aViewHolder.downloadButton.setTag(pos);
                aViewHolder.downloadButton.setOnClickListener(itemClickListener);
            } else {
                // Bit 0 of banList, on either the header bean or the item, bans downloads. For
                // example, banList 3 gives 3 & 1 = 1, so the download area is hidden and the share
                // button's right margin shrinks to 10dp instead of 40dp.
                if ((headerBean != null && (headerBean.banList & 1) == 1) || (info.banList & 1) == 1) {
                    aViewHolder.downloadLayout.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) aViewHolder.shareButton.getLayoutParams();
                    if (relativeLayoutParams != null) {
                        relativeLayoutParams.rightMargin = DensityUtils.dpToPx(context, 10);
                    }
                } else {
                    aViewHolder.downloadLayout.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) aViewHolder.shareButton.getLayoutParams();
                    if (relativeLayoutParams != null) {
                        relativeLayoutParams.rightMargin = DensityUtils.dpToPx(context, 40);
                    }
                    // wordCount 1 shows a "done" text. A positive progress shows a percentage, for
                    // example "50%". Otherwise the download button is shown and clickable.
                    if ((info.wordCount == 1 || info.progress > 0)) {
                        aViewHolder.downloadButton.setVisibility(View.GONE);
                        aViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                        if (info.wordCount == 1) {
                            aViewHolder.downloadProgress.setText("完成");
                        } else {
                            aViewHolder.downloadProgress.setText(info.progress + "%");
                        }

                    } else {
                        aViewHolder.downloadButton.setImageResource(R.drawable.icon_download);
                        aViewHolder.downloadButton.setVisibility(View.VISIBLE);
                        aViewHolder.downloadButton.setTag(pos);
                        aViewHolder.downloadButton.setOnClickListener(itemClickListener);
                        aViewHolder.downloadProgress.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    /**
     * showIndex is stored but bindItem never reads it.
     */
    public void setShowIndex(boolean show) {
        showIndex = show;
    }

}
