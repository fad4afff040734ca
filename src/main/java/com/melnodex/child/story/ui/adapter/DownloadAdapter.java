/*
 * Reuses DoubleAlbumAdapter's two-per-row layout and featured/regular indexing, but binds each
 * cell for a download list. The subtitle shows a formatted play count with an icon, and
 * Melnodex-sourced items get a download control that shows a downloaded, percentage or not-started
 * state and reports taps through the shared itemClickListener.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;

import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;

import java.util.Locale;

import app.codec.DateTextUtils;

public class DownloadAdapter extends DoubleAlbumAdapter {

    public DownloadAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindHolder(ItemHolder holder, int position) {
        CommonBean item = getItem(position);
        if (null == item) {
            holder.rootView.setVisibility(View.INVISIBLE);
            return;
        }
        holder.rootView.setVisibility(View.VISIBLE);
        item.position = position;
        ImageLoaderManager.getInstance().displayImageDefault(holder.coverView, item.imageUrl);
        holder.titleView.setText(String.format(Locale.getDefault(), "%d. %s", position + 1, item.title));
        // playCount is formatted by DateTextUtils.formatCount, and the play-count icon is placed
        // on the left of the text.
        holder.subtitleView.setText(DateTextUtils.formatCount(item.playCount));
        holder.subtitleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_play_count,0,0,0);
        holder.rootView.setTag(position);
        holder.rootView.setOnClickListener(itemClickListener);

        // Checks Iqiyi where the parent checks Web; Youku and the hiding of other types match the
        // parent.
        if (SourceType.Iqiyi.equals(item.resType)) {
            holder.sourceIcon.setVisibility(View.VISIBLE);
            holder.sourceIcon.setImageResource(R.drawable.icon_iqiyi_big);
        } else if (SourceType.Youku.equals(item.resType)) {
            holder.sourceIcon.setVisibility(View.VISIBLE);
            holder.sourceIcon.setImageResource(R.drawable.icon_youku_big);
        } else {
            holder.sourceIcon.setVisibility(View.GONE);
        }

        holder.vipMark.setVisibility(item.isVip ? View.VISIBLE : View.GONE);

        // Only Melnodex items get a clickable download control; other sources hide both the icon and
        // the text.
        if (item.resType == SourceType.Melnodex) {
            // The download icon carries the same position tag as the cell, so the listener gets
            // the same item index from either view and has to tell them apart by the clicked view.
            holder.downloadIcon.setTag(position);
            holder.downloadIcon.setOnClickListener(itemClickListener);
            Logger.d("下载进度----", " progress: " + item.progress + "%");
            // Example: wordCount 1 shows the downloaded icon whatever the progress; wordCount 0
            // with progress 40 shows the text "40%"; wordCount 0 with progress 0 shows the
            // download icon.
            if (item.wordCount == 1 || item.progress > 0) {
                if (item.wordCount == 1) {
                    holder.downloadIcon.setVisibility(View.VISIBLE);
                    holder.downloadText.setVisibility(View.INVISIBLE);
                    holder.downloadIcon.setImageResource(R.drawable.icon_downloaded_dvideo);
                }else {
                    holder.downloadIcon.setVisibility(View.INVISIBLE);
                    holder.downloadText.setVisibility(View.VISIBLE);
                    holder.downloadText.setText(item.progress+"%");
                }
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.downloadText.setVisibility(View.INVISIBLE);
                holder.downloadIcon.setImageResource(R.drawable.icon_download);
            }
        } else {
            // Hidden with INVISIBLE, so their space stays reserved in the cell.
            holder.downloadIcon.setVisibility(View.INVISIBLE);
            holder.downloadText.setVisibility(View.INVISIBLE);
        }
    }
}
