/*
 * Lists items still being downloaded; each row shows a cover, the display name, a progress bar, a
 * size text and a state label. getDownloadState derives a state from StoryLocalManager and the
 * bean's progress. That state picks the label from stateLabels and also decides whether the row
 * may show the selection icon. onBindPayload with PAYLOAD_PROG refreshes only progress, label and
 * selection icon, and getListSize leaves the downloading row out of its count.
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

import com.melnodex.base.io.FileUtils;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.CommonBeanWrapper;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;

import java.util.ArrayList;

public class DownloadingAdapter extends BaseDownAdapter<DownloadingAdapter.DownloadingHolder> {
    class DownloadingHolder extends RecyclerView.ViewHolder {
        public ImageView playIcon;
        public ImageView coverImage;
        public ProgressBar progressBar;
        public TextView titleText;
        public TextView fileSizeText;
        public TextView stateText;

        public DownloadingHolder(View v) {
            super(v);
            playIcon = v.findViewById(R.id.iv_play);
            coverImage = v.findViewById(R.id.iv_cover);
            titleText = v.findViewById(R.id.tv_title);
            progressBar = v.findViewById(R.id.v_prog);
            fileSizeText = v.findViewById(R.id.tv_file_size);
            stateText = v.findViewById(R.id.tv_state);
        }
    }

    /**
     * Same value as DownCollAdapter.PAYLOAD_PROG; handled in onBindPayload.
     */
    public static final int PAYLOAD_PROG = 21;
    /**
     * The state values double as indices into stateLabels, so they must stay 0, 1 and 2, in the
     * same order the labels are built.
     */
    public static final int STATE_PAUSE = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_DOWNLOADING = 2;

    /**
     * Labels indexed by state: paused, waiting, and an empty string for downloading, which
     * setStateText turns into a hidden label.
     */
    private String[] stateLabels;

    public DownloadingAdapter(Context context) {
        super(context);
        stateLabels = new String[]{
                context.getString(R.string.paused),
                context.getString(R.string.waiting_for_cache),
                "",
        };
    }

    @Override
    public int getListSize() {
        ArrayList<CommonBeanWrapper> beanWrappers = getDataList();
        if (beanWrappers == null || beanWrappers.size() == 0) {
            return 0;
        }
        // an item that is currently downloading is not counted
        for (CommonBeanWrapper beanWrapper : beanWrappers) {
            CommonBean bean = beanWrapper.getBean();
            if (getDownloadState(bean) == STATE_DOWNLOADING) {
                return getItemCount() - 1;
            }
        }
        return getItemCount();
    }

    public int getDownloadState(CommonBean bean) {
        // An item the manager does not report as active is paused, whatever its progress. An
        // active item counts as downloading only once its progress is above 1: progress 40 gives
        // STATE_DOWNLOADING, and progress 0 or 1 gives STATE_WAITING.
        int state = STATE_PAUSE;
        if (StoryLocalManager.getInstance().isActive(bean.tableId)) {
            state = bean.getProgress() > 1 ? STATE_DOWNLOADING : STATE_WAITING;
        }
        return state;
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadingHolder holder, int position) {
        CommonBeanWrapper wrapper = getItem(position);
        CommonBean bean = wrapper.getBean();
        bindClickListener(holder.itemView, position);
        // The state indexes stateLabels directly. For example, STATE_WAITING (1) shows the waiting
        // label in grey, and STATE_DOWNLOADING (2) hides the label.
        setStateText(holder, stateLabels[getDownloadState(bean)]);
        updateSelectedState(holder, position);
        holder.titleText.setText(wrapper.getDisplayName());
        ImageLoaderManager.getInstance().displayImage2(
                holder.coverImage,
                bean.imageUrl,
                ImageLoaderManager.createPlaceholderOptions(R.drawable.default_vertical_big));
        holder.progressBar.setProgress(bean.getProgress());
        // The size text is whatever FileUtils.formatFileSize makes of the bean's totalChapters
        // value.
        holder.fileSizeText.setText(FileUtils.formatFileSize(bean.totalChapters));
    }

    @NonNull
    @Override
    public DownloadingHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View listView = LayoutInflater.from(context).inflate(R.layout.item_video_downloading, viewGroup, false);
        return new DownloadingHolder(listView);
    }

    @Override
    protected void onBindPayload(DownloadingHolder holder, int position, int type) {
        CommonBean bean = getItem(position).getBean();
        switch (type) {
            case PAYLOAD_PROG:
                holder.progressBar.setProgress(bean.getProgress());
                // Null makes setStateText hide the label, the same result a downloading row gets
                // from its empty label. Cover, title and size keep what the last full bind set.
                setStateText(holder, null);
                updateSelectedState(holder, position);
                break;
        }
    }

    public void setStateText(DownloadingHolder holder, String label) {
        // INVISIBLE rather than GONE keeps the label's space, so the row layout does not shift
        // when the state changes.
        if (TextUtils.isEmpty(label)) {
            holder.stateText.setVisibility(View.INVISIBLE);
        } else {
            holder.stateText.setVisibility(View.VISIBLE);
            holder.stateText.setText(label);
            // The colour is chosen by comparing the text with the paused string: paused is blue,
            // and every other non-empty label is grey.
            if (TextUtils.equals(label, context.getString(R.string.paused))) {
                holder.stateText.setTextColor(context.getResources().getColor(R.color.btn_text_color_blue));
            } else {
                holder.stateText.setTextColor(context.getResources().getColor(R.color.btn_text_color_grey));
            }
        }
    }

    @Override
    protected void updateSelectedState(DownloadingHolder holder, int position) {
        CommonBeanWrapper wrapper = getItem(position);
        // A downloading row never shows the selection icon; paused and waiting rows show the
        // chosen or unchosen mark from wrapper.checked. getDownloadState is called again here, so
        // a full bind queries the manager twice.
        if (selectionMode && getDownloadState(wrapper.getBean()) != STATE_DOWNLOADING) {
            holder.playIcon.setVisibility(View.VISIBLE);
            final int imageResId = wrapper.checked ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed;
            holder.playIcon.setImageResource(imageResId);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }
    }
}
