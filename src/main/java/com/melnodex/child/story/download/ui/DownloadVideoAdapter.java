/*
 * Renders each CommonBean as a grid cell with its title, cover image and, when a download record
 * exists, a shaded overlay with a state icon. The icon is looked up from the history database on
 * every bind, so calling notifyItemChanged or notifyDataSetChanged after the database changes is
 * enough to refresh the overlay.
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
import com.melnodex.child.story.ui.adapter.BaseListAdapter2;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import history.StoryRecord;

/**
 * 缓存视频选集弹框的列表适配器
 */
public class DownloadVideoAdapter extends BaseListAdapter2<DownloadVideoAdapter.DownloadVideoViewHolder, CommonBean> {
    public DownloadVideoAdapter( Context context) {
        super(context);
    }

    @NonNull
    @Override
    public DownloadVideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rv_dialog_download_video, parent, false);
        return new DownloadVideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadVideoViewHolder holder, int position) {
        // Registered before the item is read, so the base adapter's click listener is bound even
        // for recycled holders.
        bindClickListener(holder.itemView,position);
        CommonBean item = getItem(position);
        holder.title.setText(item.title);
        ImageLoaderManager.getInstance().displayImageDefault(holder.image,item.imageUrl);
        // A zero result means no record for this item, so the overlay is hidden.
        int icon = getStateIcon(item.tableId);
        if(icon >0){
            holder.shade.setVisibility(View.VISIBLE);
            holder.stateIcon.setVisibility(View.VISIBLE);
            holder.stateIcon.setImageResource(icon);
        }else {
            // Both branches set visibility explicitly because a recycled holder may still show the
            // overlay from a previous item; INVISIBLE keeps the views' layout space.
            holder.shade.setVisibility(View.INVISIBLE);
            holder.stateIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the downloaded icon when the record's level is 1 and the in-progress icon for any
     * other level. It returns 0 when there is no record or the record's kind differs from the id.
     * For example, id 7 with a record of kind 7 and level 0 gives the in-progress icon, while a
     * record of kind 3 gives 0.
     */
    public static int getStateIcon(int id) {
        StoryRecord record =  DatabaseManager.getInstance().getHistoryHelper().getByRid(id);
        if(record != null && record.getKind() == id){
            int level = record.getLevel();
            if(level ==1){ //等于1认为下载成功
                return R.drawable.ic_state_download;
            }
            return R.drawable.ic_state_downloading;
        }
        return 0;
    }

    /**
     * Looks up the four child views once per inflated cell so binding does not search the view
     * tree again.
     */
    public class DownloadVideoViewHolder extends RecyclerView.ViewHolder{

        public TextView title;
        public ImageView image;
        public ImageView stateIcon;
        public View shade;

        public DownloadVideoViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.mine_item_title);
            image = itemView.findViewById(R.id.mine_item_img);
            stateIcon = itemView.findViewById(R.id.iv_state);
            shade = itemView.findViewById(R.id.v_shade);
        }
    }
}
