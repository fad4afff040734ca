/*
 * Binds downloaded collections as cards; a wrapper whose duration is 1 is drawn as the in-progress
 * card, with a progress bar, a status line and a queued count in place of a cover and title.
 * onBindViewHolder does the full bind. onBindPayload refreshes only progress and status for
 * PAYLOAD_PROG, and both paths call updateSelectedState to draw the selection icon. The status
 * comes from the static CommonBeanWrapper.getTag(), so every in-progress card shows the same
 * status. getListSize reports the size without the in-progress card at the head of the list.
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
import com.melnodex.child.story.data.CommonBeanWrapper;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;

import java.util.ArrayList;

public class DownCollAdapter extends BaseDownAdapter<DownCollAdapter.DownCollHolder> {

    /**
     * Payload code handled by onBindPayload. It refreshes only the progress bar and status text,
     * so the cover is not reloaded on every progress tick.
     */
    public static final int PAYLOAD_PROG = 21;

    /**
     * Holds the views of one item_video_down_coll row, looked up once per inflated view so
     * rebinding a recycled holder does no lookups.
     */
    class DownCollHolder extends RecyclerView.ViewHolder {
        public ImageView playIcon;
        public ImageView coverImage;
        public ProgressBar progressBar;
        public TextView titleText;
        public TextView numsText;
        public TextView downingNumsText;
        public View topShade;

        public DownCollHolder(View v) {
            super(v);
            playIcon = v.findViewById(R.id.iv_play);
            coverImage = v.findViewById(R.id.iv_cover);
            titleText = v.findViewById(R.id.tv_title);
            numsText = v.findViewById(R.id.tv_nums);
            downingNumsText = v.findViewById(R.id.tv_downing_nums);
            progressBar = v.findViewById(R.id.v_prog);
            topShade = v.findViewById(R.id.v_top_shade);
        }
    }

    public DownCollAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull DownCollHolder holder, int position) {
        CommonBeanWrapper wrapper = getItem(position);
        CommonBean bean = wrapper.getBean();
        bindClickListener(holder.itemView, position);
        updateSelectedState(holder, position);
        // A duration of 1 marks the in-progress card. The same test is used in getListSize and
        // updateSelectedState, so all three must change together.
        if (wrapper.getDuration() == 1) {
            // Each view whose visibility, text colour or scale type differs between the two
            // branches is set in both, because a recycled holder keeps whatever the previous row
            // left. Without this a normal card could keep a visible progress bar.
            holder.topShade.setVisibility(View.GONE);
            holder.titleText.setText(R.string.caching);
            String tag = CommonBeanWrapper.getTag();
            // An empty tag means paused, so the paused label is shown in blue; any other tag is
            // shown as it is, in grey.
            if (TextUtils.isEmpty(tag)) {
                tag = context.getString(R.string.paused);
                holder.numsText.setTextColor(context.getResources().getColor(
                        R.color.btn_text_color_blue));
            } else {
                holder.numsText.setTextColor(context.getResources().getColor(
                        R.color.btn_text_color_grey));
            }
            holder.numsText.setText(tag);
            holder.coverImage.setImageResource(R.drawable.ic_downloading);
            holder.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
            int total = wrapper.getTotal();
            // A total of 0 or less hides the count with INVISIBLE, so the view still keeps its
            // space in the layout.
            if (total > 0) {
                holder.downingNumsText.setVisibility(View.VISIBLE);
                holder.downingNumsText.setText("" + total);
            } else {
                holder.downingNumsText.setVisibility(View.INVISIBLE);
            }
            holder.progressBar.setVisibility(View.VISIBLE);
            // The wrapper's index is passed straight to the bar as its progress;
            // ProgressBar.setProgress clamps values outside the bar's range.
            int index = wrapper.getIndex();
            holder.progressBar.setProgress(index);
        } else {// 正常显示
            holder.topShade.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            holder.titleText.setText(bean.title);
            // down_video_nums is used as a String.format pattern, with childNum as its only
            // argument.
            holder.numsText.setText(String.format(
                    context.getResources().getString(R.string.down_video_nums),
                    bean.childNum));
            // A negative tableId takes the bundled default cover, stretched to fit. Otherwise the
            // image at imageUrl is loaded and center-cropped.
            if (bean.tableId < 0) {
                holder.coverImage.setImageResource(R.drawable.ic_default_down_videos);
                holder.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                ImageLoaderManager.getInstance().displayImageDefault(holder.coverImage, bean.imageUrl);
                holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            holder.downingNumsText.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getListSize() {
        ArrayList<CommonBeanWrapper> beanWrappers = getDataList();
        // A null or empty list returns 0 before the head is read, so get(0) is never called on an
        // empty list.
        if (beanWrappers == null || beanWrappers.size() == 0) {
            return 0;
        }
        // the in-progress entry at the head of the list is not counted
        if (beanWrappers.get(0).getDuration() == 1) {
            // Only index 0 is tested, so a duration-1 wrapper further down is still counted.
            return getItemCount() - 1;
        } else {
            return getItemCount();
        }
    }


    @NonNull
    @Override
    public DownCollHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflated with attachToRoot false, so the row gets the parent's layout params while
        // RecyclerView attaches it itself.
        View listView = LayoutInflater.from(context).inflate(R.layout.item_video_down_coll, viewGroup, false);
        return new DownCollHolder(listView);
    }

    @Override
    protected void onBindPayload(DownCollHolder holder, int position, int type) {
        CommonBeanWrapper wrapper = getItem(position);
        wrapper.getBean();
        // Any payload type other than PAYLOAD_PROG leaves the row unchanged.
        switch (type) {
            case PAYLOAD_PROG:
                // Title, cover and queued count are not touched here; they keep what the last full
                // bind set.
                holder.progressBar.setVisibility(View.VISIBLE);
                int index = wrapper.getIndex();
                holder.progressBar.setProgress(index);
                String tag = CommonBeanWrapper.getTag();
                if (TextUtils.isEmpty(tag)) {
                    tag = context.getString(R.string.paused);
                    holder.numsText.setTextColor(context.getResources().getColor(
                            R.color.btn_text_color_blue));
                } else {
                    holder.numsText.setTextColor(context.getResources().getColor(
                            R.color.btn_text_color_grey));
                }
                holder.numsText.setText(tag);
                // The selection icon is redrawn here as well, since a payload bind does not pass
                // through onBindViewHolder.
                updateSelectedState(holder, position);
                break;
        }
    }

    @Override
    protected void updateSelectedState(DownCollHolder holder, int position) {
        CommonBeanWrapper wrapper = getItem(position);
        // The in-progress card never shows the icon, so in selection mode only finished
        // collections show a chosen or unchosen mark. The play icon view is reused for that mark.
        if (selectionMode && wrapper.getDuration() != 1) {
            holder.playIcon.setVisibility(View.VISIBLE);
            final int imageResId = wrapper.checked ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed;
            holder.playIcon.setImageResource(imageResId);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }
    }
}
