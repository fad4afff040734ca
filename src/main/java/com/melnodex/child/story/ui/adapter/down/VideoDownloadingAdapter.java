/*
 * Lists video downloads that are in progress. getState works out each row's state at bind time
 * from DownloadManager and the bean's download progress, and that state picks the label in
 * stateTexts. The downloading state has an empty label, so its state text is hidden. A
 * PAYLOAD_PROG partial bind updates the progress bar, hides the state text and refreshes the
 * select icon. Rows in the downloading state are kept out of editing: they get no select icon, and
 * getCount drops by one when any such row exists.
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

import com.melnodex.base.io.FileUtil;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.ContentItem;
import com.melnodex.child.story.data.mgr.DownloadManager;
import com.melnodex.child.story.ui.util.loadImage.ImageLoader;

import java.util.ArrayList;

/**
 * 正在缓存
 */
public class VideoDownloadingAdapter extends BaseEditAdapter<VideoDownloadingAdapter.DownloadingHolder> {

    public static final int PAYLOAD_PROG = 21;

    public static final int STATE_PAUSE = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_DOWNLOADING = 2;
    /**
     * The labels are indexed by the STATE_ constants, so the order here must match their values 0,
     * 1 and 2. Index 0 is also matched by text in setStateText.
     */
    private final String[] stateTexts = {"已暂停", "等待缓存...", ""};

    public VideoDownloadingAdapter(Context c) {
        super(c);
    }

    /**
     * 正在缓存不参与编辑
     */
    @Override
    public int getCount() {
        ArrayList<ContentItem> list = getDataList();
        if (list == null || list.size() == 0) {
            return 0;
        }

            // The loop returns at the first downloading item, so at most one is subtracted. Three
            // items with two of them downloading give getItemCount() - 1.
            for (ContentItem item : list) {
                if (getState(item.getBean()) == STATE_DOWNLOADING) {
                    return getItemCount() - 1;
                }
            }

        return getItemCount();
    }

    /**
     * 获取item 当前状态
     * @param cb Item.
     * @return STATE_PAUSE, STATE_WAITING 或 STATE_DOWNLOADING
     */
    public int getState(CommonBean cb) {
        if (DownloadManager.getInstance().isDownloading(cb.rid)) { // 正在缓存
            // An item DownloadManager reports as downloading counts as waiting until its progress
            // exceeds 1. A progress of 0 or 1 gives STATE_WAITING, 5 gives STATE_DOWNLOADING, and
            // any item not reported as downloading is STATE_PAUSE.
            return cb.getDownProgress() > 1 ? STATE_DOWNLOADING : STATE_WAITING;
        } else {
            return STATE_PAUSE;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadingHolder holder, int position) {
        ContentItem item = getItem(position);
        CommonBean cb = item.getBean();

        bindClick(holder.itemView, position);

        int state = getState(cb);
        // The state value is used directly as an array index, so getState must return only 0 to 2.
        setStateText(holder, stateTexts[state]);

        updateSelectIcon(holder, position);

        holder.title.setText(item.getTitle());
        ImageLoader.getInstance().loadImage(holder.cover, cb.imgUrl, ImageLoader.createOptions(R.drawable.default_vertical_big));
        holder.progressBar.setProgress(cb.getDownProgress());
        // The file size is formatted by FileUtil.formatSize from the bean's fileSize.
        holder.fileSizeText.setText(FileUtil.formatSize(cb.fileSize));
    }

    @NonNull
    @Override
    public DownloadingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_video_downloading, parent, false);
        return new DownloadingHolder(v);
    }

    @Override
    protected void bindPayload(DownloadingHolder holder, int position, int payload) {
        ContentItem item = getItem(position);
        CommonBean cb = item.getBean();

        switch (payload) {
            case PAYLOAD_PROG:
                holder.progressBar.setProgress(cb.getDownProgress());
                // Passing null hides the state text, so a row refreshed by this payload loses its
                // paused or waiting label until its next full bind.
                setStateText(holder, null);
                updateSelectIcon(holder, position);
                break;
            default:
        }
    }

    public void setStateText(DownloadingHolder holder, String msg) {
        // Null and empty both hide the text; INVISIBLE keeps its space. The paused label is found
        // by comparing text, so changing stateTexts[0] also means changing the comparison below.
        if (TextUtils.isEmpty(msg)) {
            holder.stateText.setVisibility(View.INVISIBLE);
        } else {
            holder.stateText.setVisibility(View.VISIBLE);
            holder.stateText.setText(msg);

            if (TextUtils.equals(msg, "已暂停")) {
                holder.stateText.setTextColor(context.getResources().getColor(R.color.btn_text_color_blue));
            } else {
                holder.stateText.setTextColor(context.getResources().getColor(R.color.btn_text_color_grey));
            }
        }
    }

    @Override
    protected void updateSelectIcon(DownloadingHolder holder, int position) {
        ContentItem item = getItem(position);
        CommonBean cb = item.getBean();

        // getState asks DownloadManager on every call, so a row can gain or lose its select icon
        // as its download state changes between binds.
        if (!editMode || (getState(cb) == STATE_DOWNLOADING)) {
            holder.playIcon.setVisibility(View.GONE);
            return;
        }

        holder.playIcon.setVisibility(View.VISIBLE);
        holder.playIcon
                .setImageResource(item.checked ? R.drawable.ic_edit_choosed : R.drawable.ic_edit_unchoosed);
    }

    class DownloadingHolder extends RecyclerView.ViewHolder {

        public ImageView playIcon, cover;
        public TextView title, fileSizeText, stateText;
        public ProgressBar progressBar;

        public DownloadingHolder(View v) {
            super(v);
            playIcon = v.findViewById(R.id.iv_play);
            cover = v.findViewById(R.id.iv_cover);
            title = v.findViewById(R.id.tv_title);
            progressBar = v.findViewById(R.id.v_prog);
            fileSizeText = v.findViewById(R.id.tv_file_size);
            stateText = v.findViewById(R.id.tv_state);
        }
    }
}
