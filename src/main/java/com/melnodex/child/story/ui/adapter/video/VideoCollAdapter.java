/*
 * Binds a grid of video-collection rows of three kinds, each with its own layout: normal video
 * tiles, a history row and a title row. Once the adapter is attached to a RecyclerView, a span
 * lookup gives normal tiles one grid span and every other row two. A normal entry that carries
 * last-play text is drawn as a "continue" card. Any other normal entry gets a numbered title,
 * alternating padding, a play count and a download control. That control is drawn from the bean's
 * wordCount and progress fields, which PlayStateListener (registered per bean through
 * StoryLocalManager) changes before asking for a rebind; a PAYLOAD_PROGRESS rebind then redraws
 * only that control.
 */
package com.melnodex.child.story.ui.adapter.video;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.ui.controller.PlayStateListener;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.ui.view.tag.TagView;
import com.melnodex.child.story.util.DensityUtil2;

import app.codec.DateTextUtils;

import java.util.List;
import java.util.Locale;

public class VideoCollAdapter extends BaseMultiItemQuickAdapter<VideoCollEntry, BaseViewHolder> {
    /**
     * Handed to StoryLocalManager for each normal tile as it is bound, so download and play events
     * for that bean reach the hosting list.
     */
    private PlayStateListener playListener;

    public VideoCollAdapter(List<VideoCollEntry> data, PlayStateListener playListener) {
        super(data);
        addItemType(VideoCollEntry.TYPE_NORMAL, R.layout.item_gridview_video);
        addItemType(VideoCollEntry.TYPE_HIS, R.layout.item_gridview_video_his);
        addItemType(VideoCollEntry.TYPE_TITLE, R.layout.item_gridview_video_title);
        this.playListener = playListener;
    }

    /**
     * The only payload the partial-bind path acts on; any other payload value leaves the row as it
     * is.
     */
    public static final int PAYLOAD_PROGRESS = 1;

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload the base adapter does a full bind, which ends in convert.
        if(payloads.isEmpty()){
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is read, and it must be an Integer because it is cast to int.
            int payload = (int) payloads.get(0);
            int type = holder.getItemViewType();
            if(getItem(position) == null || getItem(position).getBean() == null){
                return;
            }
            // Only normal tiles have a download control, so a progress payload for a history or
            // title row is ignored.
            if (payload == PAYLOAD_PROGRESS && type == VideoCollEntry.TYPE_NORMAL) {
                CommonBean bean = getItem(position).getBean();
                updateDownloadButton(bean, position, holder);
            }
        }

    }

    @Override
    protected void convert(BaseViewHolder helper, VideoCollEntry entry) {
        switch (entry.getItemType()) {
            case VideoCollEntry.TYPE_HIS:
                convertHistoryItem(helper, entry);
                break;
            case VideoCollEntry.TYPE_NORMAL:
                convertVideoItem(helper, entry);
                break;
            case VideoCollEntry.TYPE_TITLE:
                convertTitleItem(helper, entry);
                break;
        }
    }

    /**
     * Turns a tile's layout position into its number within its group by taking away the group
     * offset. If the first entry after the offset is a continue card, one more is taken away. The
     * position is returned unchanged when the entry is null, the position is 0 or less, or the
     * offset is not below the position.
     */
    private int realPosition(int heardCount, VideoCollEntry entry) {
        if(entry == null || heardCount <= 0) {
            return heardCount;
        }
        int offset = entry.getOffset();
        if(offset >= heardCount) {
            return heardCount;
        }
        // Example: offset 0, position 3 and the entry at index 1 being a continue card gives 3 - 0
        // - 1 = 2; without the card it gives 3.
        return heardCount - offset - (getItem(offset + 1).hasLastPlayText() ? 1 : 0);
    }

    /**
     * Reuses the normal tile layout with fixed 15dp left and 5dp right padding, shows the
     * last-play text twice and hides tags, share, download and single-purchase views.
     */
    private void convertContinueCard(BaseViewHolder helper, CommonBean bean, VideoCollEntry entry) {
        final View container = helper.getView(R.id.v_video_container);
        container.setPadding(DensityUtil2.dp(15), DensityUtil2.dp(10), DensityUtil2.dp(5), DensityUtil2.dp(10));

        ImageLoaderManager.getInstance().displayImage2((ImageView) helper.getView(R.id.item_cover), bean.imageUrl,
                ImageLoaderManager.createOptions(R.drawable.default_story, 5));

        helper.setText(R.id.item_title, bean.title);
        helper.setText(R.id.item_subtitle, "上次播放至" + entry.getLastPlayText());
        ((TextView) helper.getView(R.id.item_subtitle)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        helper.addOnClickListener(R.id.v_video_container);
        helper.setGone(R.id.iv_share, false);
        TagView tagView = helper.getView(R.id.v_tag);
        tagView.setTags(null);
        // v_recent is shown only on this card; convertVideoItem hides it again, because a recycled
        // holder may still show it.
        helper.setGone(R.id.v_download, false).setGone(R.id.iv_buy_single, false)
                .setVisible(R.id.v_recent, true)
                .setText(R.id.tv_recent, "继续播放 " + entry.getLastPlayText());
    }

    /**
     * A wordCount of 1 marks a finished download and a progress above 0 one in progress; only
     * SourceType.Melnodex items show the download control at all.
     */
    private void updateDownloadButton(CommonBean bean, int position, BaseViewHolder helper){
        if (bean.resType == SourceType.Melnodex) {
            helper.setVisible(R.id.v_download, true);
            // 设置下载状态
            helper.setTag(R.id.iv_download, position);
            helper.addOnClickListener(R.id.iv_download);
            int wordCount = bean.wordCount;
            // Example: wordCount 1 shows the downloaded icon even when progress is 100; wordCount
            // 0 with progress 37 shows the text "37%"; wordCount 0 with progress 0 shows the
            // download icon.
            if (wordCount == 1 || bean.progress > 0) {
                if(wordCount == 1) {
                    helper.setVisible(R.id.iv_download, true)
                            .setVisible(R.id.tv_download, false)
                            .setImageResource(R.id.iv_download, R.drawable.icon_downloaded_dvideo);
                } else {
                    helper.setVisible(R.id.iv_download, false)
                            .setVisible(R.id.tv_download, true)
                            .setText(R.id.tv_download, bean.progress + "%");
                }
            } else {
                helper.setVisible(R.id.iv_download, true)
                        .setVisible(R.id.tv_download, false)
                        .setImageResource(R.id.iv_download, R.drawable.icon_download_dvideo_selector);
            }
        } else {
            // Non-Melnodex items hide both the icon and the percent text, and remove the whole
            // download area.
            helper.setVisible(R.id.iv_download, false)
                    .setVisible(R.id.tv_download, false)
                    .setGone(R.id.v_download, false);
        }
    }

    /**
     * Draws the history row, with the title prefixed "继续播放：" and the last-play text as a hint; it
     * expects a non-null bean.
     */
    private void convertHistoryItem(BaseViewHolder helper, VideoCollEntry entry) {
        CommonBean bean = entry.getBean();
        helper.setText(R.id.tv_title, "继续播放：" + bean.title)
                .setText(R.id.tv_hint, "上次播放至" + entry.getLastPlayText());

        ImageLoaderManager.getInstance().displayImage2((ImageView) helper.getView(R.id.iv_his), bean.imageUrl,
                ImageLoaderManager.createOptions(R.drawable.default_story, 5));
        helper.addOnClickListener(R.id.v_container);
    }

    private void convertVideoItem(BaseViewHolder helper, VideoCollEntry entry) {
        // This test runs before the null-bean check, so a continue entry must carry a bean.
        if(entry.hasLastPlayText()) {
            convertContinueCard(helper, entry.getBean(), entry);
            return;
        }
        helper.setGone(R.id.v_recent, false);
        CommonBean bean = entry.getBean();
        if(bean == null) {
            return;
        }
        final View container = helper.getView(R.id.v_video_container);
        // Holds the layout position despite its name; it becomes bean.position, which
        // PlayStateListener passes to ListHost.getItem to find this row again.
        int heardCount = helper.getLayoutPosition();
        bean.position = heardCount;
        StoryLocalManager.getInstance().setPlayStateListener(bean, playListener);

        ImageLoaderManager.getInstance().displayImage2((ImageView) helper.getView(R.id.item_cover),
                bean.imageUrl, ImageLoaderManager.createOptions(R.drawable.default_story, 5));

        int realPosition = realPosition(heardCount, entry);
        // Numbers below 3 get a 15dp top padding and later ones 10dp.
        int curPadding = realPosition < 3 ? 15 : 10;
        // Odd numbers get 15dp left and 5dp right padding, even numbers the mirror; for example, 1
        // gives 15/5 and 2 gives 5/15.
        if (realPosition % 2 == 1) {
            container.setPadding(DensityUtil2.dp(15), DensityUtil2.dp(curPadding), DensityUtil2.dp(5), DensityUtil2.dp(10));
        } else {
            container.setPadding(DensityUtil2.dp(5), DensityUtil2.dp(curPadding), DensityUtil2.dp(15), DensityUtil2.dp(10));
        }

        // For example, number 4 with title "Rain" shows "4. Rain".
        helper.setText(R.id.item_title, String.format(Locale.getDefault(), "%d. %s", realPosition,
                bean.title));

        helper.setText(R.id.item_subtitle, DateTextUtils.formatCount(bean.playCount));
        ((TextView) helper.getView(R.id.item_subtitle)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_play_count, 0, 0, 0);
        helper.addOnClickListener(R.id.v_video_container)
                .addOnClickListener(R.id.iv_share)
                .addOnClickListener(R.id.iv_download);
        // The share view is hidden, although its click listener is registered just above.
        helper.setGone(R.id.iv_share, false);
        updateDownloadButton(bean, heardCount, helper);
    }

    /**
     * Draws a title row; the favourite icon follows bean.isChecked, and both the favourite and the
     * iv_down views report clicks.
     */
    private void convertTitleItem(BaseViewHolder helper, VideoCollEntry entry) {
        CommonBean bean = entry.getBean();
        helper.setText(R.id.tv_title, bean.title);
        helper.setImageResource(R.id.fav_btn, bean.isChecked ? R.drawable.ic_video_coll_fav_checked : R.drawable.ic_video_coll_fav_normal);
        helper.addOnClickListener(R.id.fav_btn)
            .addOnClickListener(R.id.iv_down);
    }

    // 监听了ItemType
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The RecyclerView must use a GridLayoutManager, since the manager is cast without a
        // check.
        final GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // For example, with a span count of 2, normal tiles sit two per line while history
                // and title rows fill a whole line.
                return getItemViewType(position) == VideoCollEntry.TYPE_NORMAL ? 1 : 2;
            }
        });
    }
}
