/*
 * Shows an album's detail list as a grid. The first content position is drawn as a large album
 * header card, and later positions are two-per-row cells with a cover, a number, a play count, a
 * source badge and a download indicator. getItemViewType remaps that first content position to
 * TYPE_TOP_ITEM, and createItemViewHolder then inflates a layout for each type. On attach, a span
 * lookup is installed so that only type 2 cells share a row. A full bind goes through bindItem or
 * bindHeader, while a PAYLOAD_UPDATE_PROGRESS partial bind only refreshes the download indicator.
 * The outside caller sets hasMore and headerTip, and they are read at bind time.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.ui.controller.PlayStateListener;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import app.display.DensityUtils;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.utils.ViewFinder;

import app.codec.DateTextUtils;

import java.util.List;
import java.util.Locale;

public class AlbumDetailAdapter extends HeaderFooterAdapter<CommonBean> {

    /**
     * Value 10 stays apart from types 1 and 2, which this adapter compares against.
     */
    public static final int TYPE_TOP_ITEM = 10;
    /**
     * When false, binding the type 1 row makes its v_no_more_data view visible.
     */
    private boolean hasMore = true;
    /**
     * A single flag for the whole adapter, flipped by a click on whichever header description was
     * tapped.
     */
    private boolean expanded = false;
    /**
     * Pass this as the payload in notifyItemChanged(position, payload) to refresh only the
     * download indicator instead of rebinding the whole cell.
     */
    public static final int PAYLOAD_UPDATE_PROGRESS = 1;
    /**
     * Registered with StoryLocalManager for every bound grid item.
     */
    private PlayStateListener controller;
    /**
     * A null or empty tip hides the last-play panel in the header card.
     */
    private String headerTip;

    public AlbumDetailAdapter(Context context, PlayStateListener controller) {
        super(context);
        this.controller = controller;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setHeaderTip(String tip) {
        headerTip = tip;
    }


    @Override
    public int getItemViewType(int position) {
        // Only the content position right after the headers is promoted. For example, with one
        // header, position 1 becomes TYPE_TOP_ITEM, while position 2 and later stay type 2.
        int type = super.getItemViewType(position);
        if (type == 2 && position == getHeaderCount()) {
            return TYPE_TOP_ITEM;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Any type other than TYPE_TOP_ITEM gets the grid cell layout and holder.
        if (viewType == TYPE_TOP_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_album_detail_header,
                    parent, false);
            return new AlbumHeaderHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gridview_video_album, parent, false);
        return new AlbumItemHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The lookup is installed only if a GridLayoutManager is already set on the RecyclerView
        // when the adapter attaches.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridManager = ((GridLayoutManager) layoutManager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int type = getItemViewType(position);
                    // Type 2 cells take one span each. The top card and all other rows take the
                    // whole span count, so a span count of 2 gives two cells per row under a
                    // full-width header.
                    if (type == 2) {
                        return 1;
                    }
                    return gridManager.getSpanCount();
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind, as RecyclerView requires.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);

        } else  {
            CommonBean data = getItem(position);
            // A null item or a non-cell holder, such as the top card, ignores the payload.
            if (data != null && holder instanceof AlbumItemHolder) {
                // Only the first payload is read, and it must be an Integer, because any other
                // type would fail this unboxing cast.
                switch ((int)payloads.get(0)) {
                    case PAYLOAD_UPDATE_PROGRESS:
                        updateDownloadState(data, position, (AlbumItemHolder) holder);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Type 1 rows only toggle the no-more-data marker and skip the switch below.
        if (getItemViewType(position) == 1) {
            if (!hasMore) {
                holder.itemView.findViewById(R.id.v_no_more_data)
                          .setVisibility(View.VISIBLE);
            }
            return;
        }
        switch (getItemViewType(position)) {
            case 2:
                bindItem((AlbumItemHolder) holder, position);
                break;
            case TYPE_TOP_ITEM:
                bindHeader((AlbumHeaderHolder) holder, position);
                break;
        }
    }

    private void updateDownloadState(CommonBean item, int position, AlbumItemHolder holder) {
        // Download state is shown only for the Melnodex source type; other sources hide both the
        // icon and the text.
        if (item.resType == SourceType.Melnodex) {
            // The tag carries the adapter position for the icon's click handling.
            holder.downloadIcon.setTag(position);
            bindClickListener(holder.downloadIcon, position);
            // wordCount 1 shows the downloaded icon. A positive progress shows a percentage, for
            // example progress 35 shows "35%" in place of the icon. Otherwise the plain download
            // icon is shown.
            if (item.wordCount == 1 || item.progress > 0) {
                // These two lines set the default visibility, and the in-progress branch below
                // swaps it.
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.downloadText.setVisibility(View.INVISIBLE);
                if (item.wordCount == 1) {
                    holder.downloadIcon.setImageResource(R.drawable.icon_downloaded_dvideo);
                } else {
                    holder.downloadIcon.setVisibility(View.INVISIBLE);
                    holder.downloadText.setVisibility(View.VISIBLE);
                    holder.downloadText.setText(item.progress + "%");
                }
            } else {
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.downloadText.setVisibility(View.INVISIBLE);
                holder.downloadIcon.setImageResource(R.drawable.icon_download);
            }
        } else {
            holder.downloadIcon.setVisibility(View.INVISIBLE);
            holder.downloadText.setVisibility(View.INVISIBLE);
        }
    }

    private void bindItem(final AlbumItemHolder holder, final int position) {
        final CommonBean videoInfo = getItem(position);
        // A null item keeps its grid slot but hides the cell instead of collapsing the layout.
        if (videoInfo == null) {
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }
        // 两列交替设置左右内边距，使列间留出间隔
        if (((position - getHeaderCount() - 1) % 2) == 0) {
            holder.itemView.setPadding(0, DensityUtils.dpToPx(App.getInstance(), 10), DensityUtils.dpToPx(App.getInstance(), 1),
                    DensityUtils.dpToPx(App.getInstance(), 10));
        } else {
            holder.itemView.setPadding(DensityUtils.dpToPx(App.getInstance(), 1), DensityUtils.dpToPx(App.getInstance(), 10), 0,
                    DensityUtils.dpToPx(App.getInstance(), 10));
        }
        // Stores the adapter position on the bean so it reflects where the bean is currently
        // shown.
        videoInfo.position = position;
        StoryLocalManager.getInstance().setPlayStateListener(videoInfo, controller);
        ImageLoaderManager.getInstance().displayImageDefault(holder.cover, videoInfo.imageUrl);
        // The number is the raw adapter position. With no headers the top card is at 0, so the
        // first cell, at position 1, reads "1. title".
        holder.title.setText(String.format(Locale.getDefault(), "%d. %s", position, videoInfo.title));
        holder.subtitle.setText(DateTextUtils.formatCount(videoInfo.playCount));
        holder.subtitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_play_count, 0, 0, 0);
        holder.itemView.setTag(position);
        bindClickListener(holder.itemView, position);
        bindClickListener(holder.shareIcon, position);
        // A click handler is bound, but the share icon is always hidden in this list.
        holder.shareIcon.setVisibility(View.GONE);

        // Only the Iqiyi and Youku sources get a badge, and every other source hides it.
        if (SourceType.Iqiyi.equals(videoInfo.resType)) {
            holder.sourceIcon.setVisibility(View.VISIBLE);
            holder.sourceIcon.setImageResource(R.drawable.icon_iqiyi_big);
        } else if (SourceType.Youku.equals(videoInfo.resType)) {
            holder.sourceIcon.setVisibility(View.VISIBLE);
            holder.sourceIcon.setImageResource(R.drawable.icon_youku_big);
        } else {
            holder.sourceIcon.setVisibility(View.GONE);
        }
        holder.vipMark.setVisibility(videoInfo.isVip ? View.VISIBLE : View.GONE);
        // Called last, so a full bind and a payload bind end in the same download state.
        updateDownloadState(videoInfo, position, holder);
    }

    private void bindHeader(AlbumHeaderHolder holder, int position) {
        // Unlike bindItem, there is no null check here, so the top item must exist when bound.
        CommonBean album = getItem(position);
        ImageLoaderManager.getInstance()
                .displayImage2(holder.cover, album.imageUrl,
                               ImageLoaderManager.createOptions(R.drawable.default_vertical_big, 0));
        // The play count is formatted by DateTextUtils.formatCount and followed by a "plays"
        // suffix.
        holder.playCount.setText(DateTextUtils.formatCount(album.playCount) + "次播放");

        holder.score.setText(album.score + "分");
        holder.tracks.setText("更新至" + album.childNum + "集");
        bindInfoLine(album, holder);
        // A buy panel needs both extraStr10 and extraStr11 non-empty. When present it replaces the
        // description, and extraStr11 is its text.
        boolean hasDiscount = !TextUtils.isEmpty(album.extraStr10) && !TextUtils.isEmpty(album.extraStr11);
        if (hasDiscount) {
            holder.description.setVisibility(View.GONE);
            holder.buyContainer.setVisibility(View.VISIBLE);
            holder.buyInfo.setText(album.extraStr11);
            bindClickListener(holder.buyContainer, position);
        } else {
            holder.buyContainer.setVisibility(View.GONE);
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(StringUtils.isEmpty(album.extraStr5) ? "暂无简介" : album.extraStr5);
            // The listener is set again on every bind. It reads the shared expanded flag before
            // flipping it, so the first tap sets 1000 lines and the next tap sets 4.
            holder.description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView) v).setMaxLines(expanded ? 4 : 1000);
                    expanded = !expanded;
                }
            });
        }
        holder.recCartoonApp.setVisibility(View.GONE);
        bindClickListener(holder.lastPlayPanel, position);
        // The last-play panel always gets a click handler but is shown only when headerTip has
        // text.
        if (TextUtils.isEmpty(headerTip)) {
            holder.lastPlayPanel.setVisibility(View.GONE);
        } else {
            holder.lastPlayPanel.setVisibility(View.VISIBLE);
            holder.lastPlayTitle.setText(headerTip);
        }
    }

    /**
     * Builds a "·"-separated line from extraStr6 (first four characters only), extraStr7,
     * extraStr8 and a type label. A separator is also put before the first piece. For example,
     * "ABCDEF", "P", "" and "" give "·ABCD·P·" followed by the default label.
     */
    private void bindInfoLine(CommonBean album, AlbumHeaderHolder holder) {
        StringBuilder info = new StringBuilder();
        // Values shorter than four characters are dropped entirely, which avoids a substring out
        // of range.
        if (!StringUtils.isEmpty(album.extraStr6) && album.extraStr6.length() >= 4) {
            info.append('·');
            info.append(album.extraStr6.substring(0, 4));
        }
        if (!StringUtils.isEmpty(album.extraStr7)) {
            if (info.length() > 0) {
                info.append('·');
            }
            info.append(album.extraStr7);
        }
        if (!StringUtils.isEmpty(album.extraStr8)) {
            if (info.length() > 0) {
                info.append('·');
            }
            info.append(album.extraStr8);
        }

        // An empty extraStr9 falls back to a fixed, non-empty default label, so a separator and a
        // label are appended in either case.
        String type = StringUtils.isEmpty(album.extraStr9) ? "动画片" : album.extraStr9;
        if (type.length() > 0) {
            info.append('·');
        }
        info.append(type);

        // If the text is empty, the view keeps whatever text it already had.
        if (info.length() > 0) {
            holder.areaInfo.setText(info.toString());
        }
    }

    /**
     * Holds the views of the album header card, looked up once when the holder is created.
     */
    public static class AlbumHeaderHolder extends RecyclerView.ViewHolder {

        protected ImageView cover;
        protected TextView playCount;
        protected TextView score;
        protected TextView tracks;
        protected TextView description;
        protected View recCartoonApp;
        protected TextView areaInfo;
        public View lastPlayPanel;
        public TextView lastPlayTitle;
        public View buyContainer;
        public TextView buyInfo;
        public TextView discount;

        public AlbumHeaderHolder(View view) {
            super(view);
            cover = (ImageView) ViewFinder.findView(view, R.id.item_cover);
            playCount = (TextView) ViewFinder.findView(view, R.id.item_playcnt);
            score = (TextView) ViewFinder.findView(view, R.id.item_score);
            tracks = (TextView) ViewFinder.findView(view, R.id.item_tracks);
            description = (TextView) ViewFinder.findView(view, R.id.item_des);
            recCartoonApp = ViewFinder.findView(view, R.id.rec_cartoon_app);
            areaInfo = (TextView) ViewFinder.findView(view, R.id.item_area_info);
            lastPlayPanel = ViewFinder.findView(view, R.id.last_play_panel);
            lastPlayTitle = (TextView) ViewFinder.findView(view, R.id.last_play_title);
            buyContainer = ViewFinder.findView(view, R.id.v_buy_container);
            buyInfo = (TextView) ViewFinder.findView(view, R.id.tv_buy_info);
            discount = (TextView) ViewFinder.findView(view, R.id.tv_discount);

        }
    }

    /**
     * Holds the views of one grid cell. Some fields, such as score and recentPlayIcon, are looked
     * up but not written by this adapter.
     */
    public static class AlbumItemHolder extends RecyclerView.ViewHolder {

        public ImageView cover;
        public TextView title;
        public TextView subtitle;
        public TextView score;
        public ImageView sourceIcon;
        public ImageView vipMark;
        public ImageView recentPlayIcon;
        public ImageView downloadIcon;
        public TextView downloadText;
        public ImageView shareIcon;

        public AlbumItemHolder(View view) {
            super(view);
            cover = (ImageView) ViewFinder.findView(view, R.id.item_cover);
            title = (TextView) ViewFinder.findView(view, R.id.item_title);
            subtitle = (TextView) ViewFinder.findView(view, R.id.item_subtitle);
            score = (TextView) ViewFinder.findView(view, R.id.tv_score);
            sourceIcon = (ImageView) ViewFinder.findView(view, R.id.icon_source);
            vipMark = (ImageView) ViewFinder.findView(view, R.id.item_vip_mark);
            recentPlayIcon = (ImageView) ViewFinder.findView(view, R.id.recent_play_iv);
            downloadIcon = (ImageView) ViewFinder.findView(view, R.id.iv_download);
            downloadText = (TextView) ViewFinder.findView(view, R.id.tv_download);
            shareIcon = (ImageView) ViewFinder.findView(view, R.id.iv_share);
        }
    }
}
