/*
 * Binds rows of a video management list through VideoParser holders: a cover, a numbered title,
 * the artist, a play count and a VIP mark. With showExtra, the holder comes from ErgeVideoParser
 * and an extra button appears when rank is positive. Iqiyi and Youku rows get a source icon before
 * the title and no download controls. Other rows show download status, or in edit mode a
 * delete-style button plus, for Melnodex rows, progress text. Clicks are routed to the inherited
 * itemClickListener with the position as tag.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.ui.adapter.ViewParser.Impl.ErgeVideoParser;
import com.melnodex.child.story.ui.adapter.ViewParser.Impl.VideoParser;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import app.display.DensityUtils;
import com.melnodex.ui.widget.DuoImageView;

import app.codec.DateTextUtils;

import java.util.Locale;

public class ManageListAdapter extends BaseHolderAdapter<VideoParser, CommonBean> {

    private boolean editMode = false;
    /**
     * Picks the ErgeVideoParser holder and turns on the ergeButton logic in bindItem.
     */
    private boolean showExtra;

    public ManageListAdapter(Context context) {
        this(context, false);
    }

    public ManageListAdapter(Context context, boolean showExtra) {
        // The parser is chosen once here, so showExtra cannot change after construction.
        super(context, showExtra ? new ErgeVideoParser() : new VideoParser());
        this.showExtra = showExtra;
    }

    /**
     * Only stores the flag, which takes effect at the next bind.
     */
    public void setEditMode(boolean enabled) {
        editMode = enabled;
    }

    @Override
    public void bindItem(VideoParser vh, CommonBean info, int position) {
        info.position = position;
        ImageLoaderManager.getInstance().displayImageDefault(vh.cover, info.imageUrl);
        // The number is 1-based, so the item at position 0 shows "1. title".
        vh.title.setText(String.format(Locale.getDefault(), "%d. %s", (position + 1), info.title));
        vh.subtitle.setText(info.artist);
        vh.playCount.setText(DateTextUtils.formatCount(info.playCount));
        vh.vipMark.setVisibility(info.isVip ? View.VISIBLE : View.GONE);

        if (showExtra) {
            // A rank of zero or less hides the extra button. A positive rank shows it and wires a
            // click handler.
            if (info.rank <= 0) {
                vh.ergeButton.setVisibility(View.GONE);
            } else {
                vh.ergeButton.setOnClickListener(itemClickListener);
                vh.ergeButton.setTag(position);
                vh.ergeButton.setVisibility(View.VISIBLE);
            }
        }
        // The share button is always hidden, though its tag and listener are still set.
        vh.shareButton.setVisibility(View.GONE);
        vh.shareButton.setTag(position);
        vh.shareButton.setOnClickListener(itemClickListener);
        // Third-party sources hide both download views and mark the title with a source icon
        // spaced 5dp from the text.
        if (SourceType.Iqiyi.equals(info.resType) || SourceType.Youku.equals(info.resType)) {
            vh.downloadButton.setVisibility(View.INVISIBLE);
            vh.downloadProgress.setVisibility(View.INVISIBLE);
            int id = SourceType.Iqiyi.equals(info.resType)
                                                          ? R.drawable.icon_iqiyi_list_item
                                                           : R.drawable.icon_youku_list_item;
            vh.title.setCompoundDrawablesWithIntrinsicBounds(id, 0, 0, 0);
            vh.title.setCompoundDrawablePadding(DensityUtils.dpToPx(context, 5));
        } else {
            if (editMode) {
                vh.downloadButton.setVisibility(View.VISIBLE);
                vh.downloadButton.setTag(position);
                vh.downloadButton.setOnClickListener(itemClickListener);
                // Only a DuoImageView can switch to the delete image, and a plain ImageView keeps
                // its current image.
                if (vh.downloadButton instanceof DuoImageView) {
                    ((DuoImageView)vh.downloadButton).setStatusImage("icon_mine_delete");
                }
                vh.downloadProgress.setVisibility(View.INVISIBLE);

                // In edit mode, Melnodex rows still show progress: nothing when done, a percentage
                // while downloading, or a paused label otherwise.
                if (info.resType == SourceType.Melnodex) {
                    if (info.wordCount == 1) {
                        vh.downloadText.setVisibility(View.INVISIBLE);
                    } else if (info.progress > 0) {
                        vh.downloadText.setVisibility(View.VISIBLE);
                        vh.downloadText.setText(info.progress + "%");
                    } else {
                        vh.downloadText.setVisibility(View.VISIBLE);
                        vh.downloadText.setText("暂停下载");
                    }
                } else {
                    vh.downloadText.setVisibility(View.INVISIBLE);
                }
            } else {
                // Outside edit mode, wordCount 1 shows "done" and a positive progress shows a
                // percentage. Otherwise the download button is shown and clickable.
                if ((info.wordCount == 1 || info.progress > 0)) {
                    vh.downloadButton.setVisibility(View.INVISIBLE);
                    vh.downloadProgress.setVisibility(View.VISIBLE);
                    if (info.wordCount == 1) {
                        vh.downloadProgress.setText("完成");
                    } else {
                        vh.downloadProgress.setText(info.progress + "%");
                    }

                } else {
                    vh.downloadButton.setVisibility(View.VISIBLE);
                    vh.downloadButton.setTag(position);
                    vh.downloadButton.setOnClickListener(itemClickListener);
                    vh.downloadProgress.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
