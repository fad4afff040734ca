/*
 * Shows an album page in a grid. The first data item is drawn as a full-width detail header, and
 * the rest are drawn as two-column video cells, with optional header and footer slots from
 * RecyclerHeaderFooterAdapter. getItemViewType marks the first data position as TYPE_TOP_ITEM,
 * createContentViewHolder picks the layout, and the span lookup installed on attach widens every
 * row that is not a plain item. Video cells register their bean with DownloadManager together with
 * the controller and draw their download state. A partial bind with PAYLOAD_UPDATE_PROGRESS
 * redraws only that state.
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
import com.melnodex.child.story.data.ResType;
import com.melnodex.child.story.data.mgr.DownloadManager;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;
import com.melnodex.child.story.util.DensityUtils;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.utils.ViewFinder;

import java.util.List;
import java.util.Locale;

import formatter.NumberFormatter;

public class CartoonlistAdapterN extends RecyclerHeaderFooterAdapter {
    /**
     * Chosen so it does not clash with the base TYPE_HEADER, TYPE_FOOTER and TYPE_ITEM values 0, 1
     * and 2.
     */
    public static final int TYPE_TOP_ITEM = 10;
    private com.melnodex.child.story.ui.controller.DownloadController controller;
    /**
     * Read only when the footer binds; once it is false, the footer shows its no-more-data view.
     */
    private boolean hasMore = true;
    /**
     * Text for the last-play panel in the top item; a null or empty value hides the panel.
     */
    private String notice;

    /**
     * Held on the adapter rather than per row, and toggled by clicks on the description.
     */
    private boolean expanded = false;       // 描述文字是否展开
    public static final int PAYLOAD_UPDATE_PROGRESS = 1; //下载进度更新




    public CartoonlistAdapterN(Context context, com.melnodex.child.story.ui.controller.DownloadController controller) {
        super(context);
        this.controller = controller;
    }
    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);
        // Only the first data row is promoted. For example, with one header view, position 1
        // becomes TYPE_TOP_ITEM while positions 2 and later stay TYPE_ITEM. With no data, that
        // position is the footer, so the top item is bound only when a bean exists.
        if(viewType == TYPE_ITEM && position == getHeaderCount()) {
            viewType = TYPE_TOP_ITEM;
        }
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        if(viewType == TYPE_TOP_ITEM) {
            //头部View
            View last = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.video_album_detail_header, parent, false);
            return new HeaderView(last);
        }
        //普通视频
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gridview_video_album, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // The lookup is set only for a GridLayoutManager; other layout managers keep their own
        // sizing.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header, footer and top item all take the full span count. With a span count
                    // of 2, each video cell takes one column.
                    final int type = getItemViewType(position);
                    //特殊类型占满屏幕
                    final boolean span = type == TYPE_ITEM;
                    return span ? 1 : gridManager.getSpanCount();
                }
            });
        }
    }
    public static class VideoHolder extends RecyclerView.ViewHolder {
        public ImageView cover;
        public TextView title;
        public TextView subtitle;
        public TextView score;
        public ImageView sourceIcon;
        public ImageView vipMark;
        public ImageView recentPlayIcon;
        public ImageView downloadIcon;  //下载按钮
        public TextView downloadText; //未下载时，显示下载百分比
        public ImageView shareIcon;

        public VideoHolder(View itemView) {
            super(itemView);
            cover = (ImageView) ViewFinder.find(itemView, R.id.item_cover);
            title = (TextView) ViewFinder.find(itemView, R.id.item_title);
            subtitle = (TextView) ViewFinder.find(itemView, R.id.item_subtitle);
            score = (TextView) ViewFinder.find(itemView, R.id.tv_score);
            sourceIcon = (ImageView) ViewFinder.find(itemView, R.id.icon_source);
            vipMark = (ImageView) ViewFinder.find(itemView, R.id.item_vip_mark);
            recentPlayIcon = (ImageView) ViewFinder.find(itemView,R.id.recent_play_iv);
            downloadIcon = (ImageView) ViewFinder.find(itemView, com.melnodex.games.aiword.R.id.iv_download);
            downloadText = (TextView) ViewFinder.find(itemView, R.id.tv_download);
            shareIcon = (ImageView) ViewFinder.find(itemView, com.melnodex.games.aiword.R.id.iv_share);
        }
    }
    public static class HeaderView extends RecyclerView.ViewHolder {
        protected ImageView cover;
        protected TextView playCount;
        protected TextView score;
        protected TextView tracks;
        protected TextView description;
        protected View recommendPanel;
        protected TextView areaInfo;
        public View lastPlayPanel;
        public TextView lastPlayTitle;
        public View buyContainer;
        public TextView buyInfo;
        public TextView discount;

        public HeaderView(View itemView) {
            super(itemView);
            cover = (ImageView) ViewFinder.find(itemView, R.id.item_cover);
            playCount = (TextView) ViewFinder.find(itemView, R.id.item_playcnt);
            score = (TextView) ViewFinder.find(itemView, R.id.item_score);
            tracks = (TextView) ViewFinder.find(itemView, R.id.item_tracks);
            description = (TextView) ViewFinder.find(itemView, R.id.item_des);
            recommendPanel = ViewFinder.find(itemView, R.id.rec_cartoon_app);
            areaInfo = (TextView) ViewFinder.find(itemView, R.id.item_area_info);

            lastPlayPanel = ViewFinder.find(itemView, R.id.last_play_panel);
            lastPlayTitle = (TextView) ViewFinder.find(itemView, R.id.last_play_title);
            // 增加商品信息
            buyContainer = ViewFinder.find(itemView, R.id.v_buy_container);
            buyInfo = (TextView) ViewFinder.find(itemView, R.id.tv_buy_info);
            discount = (TextView) ViewFinder.find(itemView, R.id.tv_discount);
        }
    }



    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // The first payload is unboxed as an int, so it must be an Integer. Only that first entry
        // is read. Unknown values and non-video holders leave the row unchanged, and an empty
        // payload list falls back to the full bind.
        if (!payloads.isEmpty()) {
            final CommonBean bean = getItem(position);
            if (bean != null) {
                if(holder instanceof VideoHolder) {
                    final int type = (int) payloads.get(0);
                    switch (type) {
                        case PAYLOAD_UPDATE_PROGRESS:
                            //  只更新下载状态
                            bindDownloadState(bean, position, (VideoHolder) holder);
                            break;

                    }
                }
            }
        } else {
            //  仍然执行普通绑定view的动作
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // TYPE_HEADER rows fall through to the default case, because the base adapter supplies
        // their view ready-made.
        if (getItemViewType(position) == TYPE_FOOTER) {
            if (!hasMore) {
                holder.itemView.findViewById(com.melnodex.lib.R.id.v_no_more_data).setVisibility(View.VISIBLE);
            }
        } else {
            switch (getItemViewType(position)) {
                case TYPE_ITEM:
                    bindVideo((VideoHolder) holder, position);
                    break;
                case TYPE_TOP_ITEM:
                    bindHeader((HeaderView) holder, position);
                    break;
                default:
                    break;
            }
        }
    }

    private void bindVideo(VideoHolder holder, final int position) {
        final CommonBean bean = getItem(position);
        // A null bean hides the cell while keeping its space, and the early return skips every
        // other field.
        if (bean == null) {
            holder.itemView.setVisibility(View.INVISIBLE);
            return;
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
        }
        // Data starts one position after the top item, so (position - headerCount - 1) counts
        // video cells from 0. With no header view, position 1 gives 0: left column, no left
        // padding. Position 2 gives 1: right column, no right padding. This leaves a 2dp gap
        // between the columns.
        if ((position - getHeaderCount() - 1) % 2 == 0) {
            //左边
            holder.itemView.setPadding(0, DensityUtils.dip2px(App.getContext(), 10),
                    DensityUtils.dip2px(App.getContext(), 1),
                    DensityUtils.dip2px(App.getContext(), 10));
        } else {
            //右边
            holder.itemView.setPadding(DensityUtils.dip2px(App.getContext(), 1),
                    DensityUtils.dip2px(App.getContext(), 10),
                    0,
                    DensityUtils.dip2px(App.getContext(), 10));
        }
        // Written on every bind, so the bean registered with DownloadManager always holds the row
        // it was last bound to.
        bean.position = position;
        DownloadManager.getInstance().register(bean, controller);
        ImageLoader.getInstance().display(holder.cover, bean.imgUrl);
        // The number is the adapter position. With no header view, the first video reads "1. name"
        // because the top item takes position 0, and each added header view shifts the numbers by
        // one.
        holder.title.setText(String.format(Locale.getDefault(),"%d. %s", position, bean.name));
        // 播放次数
        holder.subtitle.setText(NumberFormatter.formatCount(bean.playCount));
        // 增加播放图标
        holder.subtitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_play_count, 0, 0, 0);
        holder.itemView.setTag(position);
        bindClick(holder.itemView, position);
        bindClick(holder.shareIcon, position);
        holder.shareIcon.setVisibility(View.GONE);
        // Two resource types get a source badge; any other type hides the badge with GONE.
        if (ResType.Iqiyi.equals(bean.resType)) {
            holder.sourceIcon.setVisibility(View.VISIBLE);
            holder.sourceIcon.setImageResource(R.drawable.icon_iqiyi_big);
        } else if (ResType.Youku.equals(bean.resType)) {
            holder.sourceIcon.setVisibility(View.VISIBLE);
            holder.sourceIcon.setImageResource(R.drawable.icon_youku_big);

        } else {
            holder.sourceIcon.setVisibility(View.GONE);
        }
        holder.vipMark.setVisibility(bean.isVip ? View.VISIBLE : View.GONE);
        // A full bind ends with the same download-state step that a progress payload runs on its
        // own, so both paths draw the same state.
        bindDownloadState(bean, position, holder);
    }


    private void bindHeader(HeaderView viewHolder, final int position) {
        // Not null here, because TYPE_TOP_ITEM is only assigned to a position inside the data
        // list.
        final CommonBean bean = getItem(position);
        ImageLoader.getInstance().displayWithOptions(viewHolder.cover, bean.imgUrl,
                ImageLoader.buildOptions(R.drawable.default_vertical_big,0));

        // 有多少人玩过
        viewHolder.playCount.setText(NumberFormatter.formatCount(bean.playCount)+ "次播放");
        // 分数的状态
        viewHolder.score.setText(bean.score+"分");
        // 更新到第几首
        viewHolder.tracks.setText("更新至" + bean.trackCount + "集");

        bindInfoLine(bean, viewHolder);

        // The buy panel replaces the description only when both buyId and buyInfo are non-empty.
        // Otherwise the description is shown, with fallback text when it is empty.
        boolean hasBuyInfo = !TextUtils.isEmpty(bean.buyId) && !TextUtils.isEmpty(bean.buyInfo);
        if (hasBuyInfo) {
            viewHolder.description.setVisibility(View.GONE);
            viewHolder.buyContainer.setVisibility(View.VISIBLE);
            viewHolder.buyInfo.setText(bean.buyInfo);
            bindClick(viewHolder.buyContainer, position);
        } else {
            viewHolder.buyContainer.setVisibility(View.GONE);
            viewHolder.description.setVisibility(View.VISIBLE);
            viewHolder.description.setText(StringUtils.isEmpty(bean.description) ? "暂无简介" : bean.description);
            // The first click sets max lines to 1000 and marks the text expanded; the next click
            // sets 4 and clears the flag. The flag belongs to the adapter, so it outlives a rebind
            // of the header.
            viewHolder.description.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TextView) v).setMaxLines(expanded ? 4 : 1000);
                    expanded = !expanded;
                }
            });
        }

        // 隐藏推荐内容块
        viewHolder.recommendPanel.setVisibility(View.GONE);
        // The listener is bound even when the panel is hidden. setNotice does not notify, so a new
        // notice appears on the next bind of the top item.
        bindClick(viewHolder.lastPlayPanel, position);
        if (TextUtils.isEmpty(notice)) {
            viewHolder.lastPlayPanel.setVisibility(View.GONE);
        } else {
            viewHolder.lastPlayPanel.setVisibility(View.VISIBLE);
            viewHolder.lastPlayTitle.setText(notice);
        }

    }

    /**
     * 拼接信息行，各项以'·'分隔
     * @param bean
     * @param holder
     */
    private void bindInfoLine(CommonBean bean, HeaderView holder) {
        // Segments are joined with '·'. The year is the first four characters of releaseDate when
        // it has at least four, and category falls back to the default label, so that segment is
        // always added. For example, no date, area "Japan", language "Japanese" and an empty
        // category give "Japan·Japanese·动画片".
        StringBuilder sb = new StringBuilder();
        String str;
        if(!StringUtils.isEmpty(bean.releaseDate) && bean.releaseDate.length() >= 4) {
            sb.append('·');
            sb.append(bean.releaseDate.substring(0, 4));
        }
        if(!StringUtils.isEmpty(bean.area)) {
            if (sb.length() > 0)
                sb.append('·');
            sb.append(bean.area);
        }
        if(!StringUtils.isEmpty(bean.language)) {
            if (sb.length() > 0)
                sb.append('·');
            sb.append(bean.language);
        }
        str = (StringUtils.isEmpty(bean.category) ? "动画片" : bean.category);
        if (str.length() > 0)
            sb.append('·');
        sb.append(str);
        if(sb.length() > 0)
            holder.areaInfo.setText(sb.toString());
    }

    /**
     * Stores the value only, with no notify, so the footer shows it on its next bind.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    private void bindDownloadState(CommonBean bean, int position, VideoHolder holder) {
        // Download controls apply only to Melnodex resources; compared by reference, so resType must
        // be that exact constant object.
        if(bean.resType == ResType.Melnodex) {
            // The tag and click listener are refreshed on each bind, so a recycled icon reports
            // the current position.
            holder.downloadIcon.setTag(position);
            bindClick(holder.downloadIcon, position);
            // Branch order matters. downloadState 1 means finished, whatever the progress. Any
            // other state with progress of 0 or less shows the download icon. Otherwise the
            // progress text is shown; for example, 42 becomes "42%".
            if(bean.downloadState != 1 && bean.downloadProgress <= 0) {
                //未下载没有下载进度
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.downloadText.setVisibility(View.INVISIBLE);
                holder.downloadIcon.setImageResource(com.melnodex.games.aiword.R.drawable.icon_download);
            } else if(bean.downloadState == 1) {
                //下载完成
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.downloadText.setVisibility(View.INVISIBLE);
                holder.downloadIcon.setImageResource(R.drawable.icon_downloaded_dvideo);
            } else {
                //下载中
                holder.downloadIcon.setVisibility(View.INVISIBLE);
                holder.downloadText.setVisibility(View.VISIBLE);
                holder.downloadText.setText(bean.downloadProgress + "%");
            }
        } else {
            // Other resource types hide both controls with INVISIBLE, so the cell layout stays the
            // same as for downloadable ones.
            holder.downloadIcon.setVisibility(View.INVISIBLE);
            holder.downloadText.setVisibility(View.INVISIBLE);
        }
    }
}
