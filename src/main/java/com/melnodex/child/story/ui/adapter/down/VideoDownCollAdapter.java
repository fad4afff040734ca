/*
 * Lists downloaded video albums for editing, optionally led by one "downloading" summary row whose
 * item type is 1. A full bind shows either the summary row (fixed icon, shared state message,
 * active-download count, progress bar) or an album row (name, video count, and a cover from a URL
 * or a default). The PAYLOAD_PROG partial bind refreshes only the progress bar, the state message
 * and the select icon. getCount and updateSelectIcon both keep the type-1 row out of editing: the
 * count drops by one when that row leads the list, and it never shows a select icon.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.ContentItem;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;

import java.util.ArrayList;

public class VideoDownCollAdapter extends BaseEditAdapter<VideoDownCollAdapter.CollHolder> {

    /**
     * This payload code is matched in bindPayload to refresh only the progress-related views. It
     * has the same value, 21, as the constant in VideoDownloadingAdapter.
     */
    public static final int PAYLOAD_PROG = 21;

    public VideoDownCollAdapter(Context c) {
        super(c);
    }

    @Override
    public int getCount() {
        ArrayList<ContentItem> list = getDataList();
        if (list == null || list.size() == 0) {
            return 0;
        }

        // Only index 0 is checked, so the summary row is expected to come first. For [type 1,
        // album, album] the result is getItemCount() - 1; a type-1 item at any later position is
        // not subtracted.
        ContentItem firstItem = list.get(0);

        if (firstItem.getItemType() == 1) { // 正在缓存
            return getItemCount() - 1;
        } else {
            return getItemCount();
        }
    }

    @Override
    protected void bindPayload(CollHolder holder, int position, int payload) {
        ContentItem item = getItem(position);
        CommonBean cb = item.getBean();

        switch (payload) {
            case PAYLOAD_PROG:
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.progressBar.setProgress(item.getProgress());

                // The message comes from a static on ContentItem, so it is shared by all rows. An
                // empty or null message is treated as paused and shown as "已暂停" in blue; any other
                // message is shown as it is, in grey.
                String msg = ContentItem.getDownStateMsg();
                if (TextUtils.isEmpty(msg)) {
                    holder.numsText.setTextColor(
                            context.getResources().getColor(R.color.btn_text_color_blue));
                    msg = "已暂停";
                } else {
                    holder.numsText
                            .setTextColor(context.getResources().getColor(R.color.btn_text_color_grey));
                }
                holder.numsText.setText(msg);

                // A partial bind skips onBindViewHolder, so the select icon is refreshed here to
                // follow the current editMode.
                updateSelectIcon(holder, position);
                break;
            default:
        }
    }

    @Override
    public void onBindViewHolder(@NonNull CollHolder holder, int position) {
        ContentItem item = getItem(position);
        CommonBean cb = item.getBean();

        bindClick(holder.itemView, position);

        // This is called on every full bind so a recycled holder shows the current editMode and
        // checked state; for the type-1 row it always hides the icon.
        updateSelectIcon(holder, position);

        if (item.getItemType() == 1) { // 正在缓存
            holder.topShade.setVisibility(View.GONE);
            holder.title.setText("正在缓存");

            // This is the same message rule as in bindPayload; the two copies must be kept in
            // step.
            String msg = ContentItem.getDownStateMsg();
            if (TextUtils.isEmpty(msg)) {
                holder.numsText.setTextColor(
                        context.getResources().getColor(R.color.btn_text_color_blue));
                msg = "已暂停";
            } else {
                holder.numsText
                        .setTextColor(context.getResources().getColor(R.color.btn_text_color_grey));
            }
            holder.numsText.setText(msg);

            holder.cover.setImageResource(R.drawable.ic_downloading);
            holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);

            // The count is shown only when it is positive. INVISIBLE keeps the view's space, so
            // the layout does not shift as downloads start and finish.
            int nums = item.getDowningCount();
            if (nums > 0) {
                holder.downingNumsText.setVisibility(View.VISIBLE);
                holder.downingNumsText.setText("" + nums);
            } else {
                holder.downingNumsText.setVisibility(View.INVISIBLE);
            }

            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(item.getProgress());
        } else { // 已缓存的专辑
            // Shade, progress bar and count are reset in this branch because the holder may have
            // been used for the summary row before.
            holder.topShade.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.title.setText(cb.name);
            // The down_video_nums string is filled with the album's videoNum.
            holder.numsText.setText(String.format(
                    context.getResources().getString(R.string.down_video_nums), cb.videoNum));

            if (cb.rid < 0) { // 通过视频文件夹建的专辑
                holder.cover.setImageResource(R.drawable.ic_default_down_videos);
                // The scale type is set in both cover branches: a recycled holder keeps the last
                // one, and the summary row uses FIT_XY.
                holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);
            } else { // 有专辑ID的
                ImageLoader.getInstance().displayImage(holder.cover, cb.imgUrl);
                holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }

            holder.downingNumsText.setVisibility(View.INVISIBLE);
        }
    }

    @NonNull
    @Override
    public CollHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_video_down_coll, parent, false);
        return new CollHolder(v);
    }

    class CollHolder extends RecyclerView.ViewHolder {

        public ImageView playIcon, cover;
        public TextView title, numsText, downingNumsText;
        public ProgressBar progressBar;
        public View topShade;

        public CollHolder(View v) {
            super(v);
            playIcon = v.findViewById(R.id.iv_play);
            cover = v.findViewById(R.id.iv_cover);
            title = v.findViewById(R.id.tv_title);
            numsText = v.findViewById(R.id.tv_nums);
            downingNumsText = v.findViewById(R.id.tv_downing_nums);
            progressBar = v.findViewById(R.id.v_prog);
            topShade = v.findViewById(R.id.v_top_shade);
        }
    }

    @Override
    protected void updateSelectIcon(CollHolder holder, int position) {
        ContentItem item = getItem(position);

        // The type-1 row cannot be selected, so it never shows a select icon, even in edit mode.
        if (!editMode || (item.getItemType() == 1)) {
            holder.playIcon.setVisibility(View.GONE);
            return;
        }

        holder.playIcon.setVisibility(View.VISIBLE);
        holder.playIcon.setImageResource(
                item.checked ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
    }
}
