/*
 * Binds CommonBean entries to dialog rows that show a title, a cover image and a download-state
 * overlay. getDownloadIcon looks up the overlay state on every bind by querying the history helper
 * from DatabaseManager, so each bind shows the record as it is stored at that moment. Clicks go
 * through the base adapter's bindClick.
 */
package com.melnodex.child.story.download.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.RecyclerViewAdapter;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;

import history.StoryRecord;

public class DownloadDialogAdapter extends RecyclerViewAdapter<DownloadDialogAdapter.Holder, CommonBean> {
    public DownloadDialogAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        bindClick(holder.itemView, position);
        final CommonBean bean = getItem(position);
        holder.title.setText(bean.name);
        ImageLoaderManager.getInstance().displayImageDefault(holder.cover, bean.imageUrl);
        // A positive value is a drawable resource. A value of 0 means no matching record, and then
        // both the shade and the icon are hidden. INVISIBLE keeps their layout space, so rows keep
        // the same size in either case.
        final int res = getDownloadIcon(bean.tableId);
        if (res > 0) {
            holder.shade.setVisibility(View.VISIBLE);
            holder.stateIcon.setVisibility(View.VISIBLE);
            holder.stateIcon.setImageResource(res);
        } else {
            holder.shade.setVisibility(View.INVISIBLE);
            holder.stateIcon.setVisibility(View.INVISIBLE);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rv_dialog_download_video, parent, false);
        return new Holder(view);
    }

    /**
     * Returns 0 unless getByRid finds a record whose getKind value equals the same id. For such a
     * record, level 1 gives the finished icon and any other level gives the in-progress icon.
     */
    public static int getDownloadIcon(int id) {
        final StoryRecord record = DatabaseManager.getInstance().getHistoryHelper().getByRid(id);
        if (record == null || record.getKind() != id) return 0;
        //  下载完成显示完成图标
        if (record.getLevel() == 1) {
            return R.drawable.ic_state_download;
        } else {
            return R.drawable.ic_state_downloading;
        }
    }

    public class Holder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView cover;
        public ImageView stateIcon;
        public View shade;

        public Holder(@NonNull View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.mine_item_title);
            this.cover = itemView.findViewById(R.id.mine_item_img);
            this.stateIcon = itemView.findViewById(R.id.iv_state);
            this.shade = itemView.findViewById(R.id.v_shade);
        }
    }


}
