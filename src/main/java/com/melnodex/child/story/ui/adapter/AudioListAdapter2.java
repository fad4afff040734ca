/*
 * Binds each row of a playlist list view by row number, play state and download state. The row
 * whose tableId matches the currently playing id gets a colored title and a playing icon in place
 * of its number; other rows get the normal color and their number. getView takes a holder from
 * ViewHolder.Builder using the shared PlaylistParser, then hands the holder's parser to bindItem.
 * Play state is read from static PlaybackState fields during binding, so a row shows a play change
 * only when it is bound again.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlaybackState;

import java.util.ArrayList;
import java.util.Locale;
import com.melnodex.child.story.ui.adapter.ViewParser.Impl.PlaylistParser;
import com.melnodex.child.story.ui.adapter.ViewParser.ItemBinder;
import com.melnodex.child.story.ui.adapter.ViewParser.ViewHolder;

public class AudioListAdapter2 extends BaseListAdapter<CommonBean>
        implements ItemBinder<PlaylistParser, CommonBean> {

    /**
     * Set only by the two-argument constructor; when true, bindItem loads a fresh animation
     * drawable into the icon on every bind.
     */
    private boolean showPlayAnimation = false;
    /**
     * Title color of the playing row; the two-argument constructor with animation enabled replaces
     * it with the playing_audio_color resource.
     */
    private int playingColor = Color.parseColor("#00d3de");
    private int normalColor = Color.parseColor("#3b424c");
    /**
     * Passed to ViewHolder.Builder.setParser on every getView call; binding uses the parser
     * returned by the holder, not this field directly.
     */
    private PlaylistParser viewHolder = new PlaylistParser();

    public AudioListAdapter2(Context context) {
        super(context);
    }

    @Override
    public void bindItem(PlaylistParser viewHolder, CommonBean bean, int position) {
        viewHolder.index.setText(String.format(Locale.getDefault(), "%d", position + 1));
        AnimationDrawable drawable = null;
        // The drawable is swapped and captured only when the icon already holds an
        // AnimationDrawable; otherwise drawable stays null and neither start nor stop runs below.
        if (viewHolder.playingIcon.getDrawable() instanceof AnimationDrawable) {
            if (showPlayAnimation) {
                viewHolder.playingIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.anim_audio_playing_detail));
            }
            drawable = (AnimationDrawable) viewHolder.playingIcon.getDrawable();
        }
        // A row counts as playing only while playback is active and its tableId equals
        // PlaybackState.mRid, so the row of a paused track takes the else branch.
        if (PlaybackState.mPlaying && PlaybackState.mRid == bean.tableId) {
            viewHolder.playingIcon.setVisibility(View.VISIBLE);
            viewHolder.index.setVisibility(View.INVISIBLE);
            // isFavorite is overwritten on the bean itself to mirror whether this is the playing
            // row, so anything reading the bean later sees that value.
            bean.isFavorite = true;
            viewHolder.title.setTextColor(playingColor);
            if (drawable != null) {
                drawable.start();
            }
        } else {
            viewHolder.playingIcon.setVisibility(View.INVISIBLE);
            viewHolder.index.setVisibility(View.VISIBLE);
            bean.isFavorite = false;
            viewHolder.title.setTextColor(normalColor);
            if (drawable != null) {
                drawable.stop();
            }
        }

        // 已下载或下载中时显示进度，否则显示下载按钮
        if (bean.wordCount == 1 || bean.progress > 0) {
            viewHolder.downloadButton.setVisibility(View.INVISIBLE);
            viewHolder.downloadProgress.setVisibility(View.VISIBLE);
            if (bean.wordCount == 1) {
                viewHolder.downloadProgress.setText("完成");
            } else {
                viewHolder.downloadProgress.setText(bean.progress+"%");
            }
        } else {
            viewHolder.downloadButton.setVisibility(View.VISIBLE);
            // The position tag lets the shared itemClickListener tell which row's button was
            // tapped.
            viewHolder.downloadButton.setTag(position);
            viewHolder.downloadButton.setOnClickListener(itemClickListener);
            viewHolder.downloadProgress.setVisibility(View.INVISIBLE);
        }

        viewHolder.title.setText(bean.title);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder.Builder<>()
                .setParser(viewHolder)
                .getHolder(context, convertView, parent);

        ArrayList dataList = this.dataList;
        // With an empty list nothing is bound and the view is returned as the holder left it.
        if (dataList != null && dataList.size() != 0) {
            CommonBean bean = getItem(position);
            bean.position = position;
            this.bindItem((PlaylistParser) holder.getParser(), bean, position);
        }

        return holder.getView();
    }

    /**
     * @param context 上下文
     * @param showPlayAnimation 显示动画
     */
    public AudioListAdapter2(Context context, boolean showPlayAnimation) {
        super(context);

        // Without animation both default colors stay; the resource color applies only when
        // animation is on.
        if (showPlayAnimation) {
            this.showPlayAnimation = true;
            playingColor = context.getResources().getColor(R.color.playing_audio_color);
        }
    }
}
