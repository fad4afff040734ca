/*
 * Lists items with a cover, a title and a download-state icon read from the history database
 * through DatabaseManager. Full binds also give checked rows a highlight background. A
 * notifyItemChanged with PAYLOAD_DOWN_STATE redraws only the state icon, looking the record up
 * again without reloading the cover or title.
 */
package com.melnodex.child.story.ui.adapter.down;

import android.content.Context;
import android.graphics.Color;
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
import com.melnodex.child.story.data.CommonBeanWrapper;
import com.melnodex.child.story.ui.adapter.BaseListAdapter2;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import history.StoryRecord;

import java.util.List;

public class DownMoreAdapter extends BaseListAdapter2<DownMoreAdapter.DownMoreViewHolder, CommonBeanWrapper> {
    public final static int PAYLOAD_DOWN_STATE=11;

    /**
     * Looks up the StoryRecord for rid and returns a drawable id. It returns 0 when no record
     * exists or the record's kind differs from rid, ic_state_download when its level is 1, and
     * ic_state_downloading for any other level. Each call runs a lookup and is made on every bind.
     */
    public static int getDownloadStateIcon(int rid){
        StoryRecord history=DatabaseManager.getInstance().getHistoryHelper().getByRid(rid);
        if(history==null||history.getKind()!=rid){
            return 0;
        }
        if(history.getLevel()==1){
            return R.drawable.ic_state_download;
        }else {
            return R.drawable.ic_state_downloading;
        }
    }

    private void bindDownState(DownMoreViewHolder holder,CommonBean item){
        int state =getDownloadStateIcon(item.tableId);
        // A return of 0 means no icon; INVISIBLE keeps the icon's space in the layout.
        if (state>0) {
            holder.downStateIcon.setVisibility(View.VISIBLE);
            holder.downStateIcon.setImageResource(state);
        }else {
            holder.downStateIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull DownMoreViewHolder holder, int position) {
        bindClickListener(holder.itemView, position);
        CommonBeanWrapper wrapper = getItem(position);

        CommonBean item = wrapper.getBean();

        holder.titleText.setText(item.title);
        ImageLoaderManager.getInstance().displayImageDefault(holder.coverImage, item.imageUrl);

        bindDownState(holder,item);

        holder.itemView.setBackgroundResource(wrapper.checked ? R.color.tablet_main_background_pressed_color : 0);
        // The color set here replaces the background resource set just above. Checked rows end up
        // #ebf6fe, and unchecked rows get 0, which is fully transparent.
        holder.itemView.setBackgroundColor(wrapper.checked ? Color.parseColor("#ebf6fe") : 0);
    }

    @Override
    public void onBindViewHolder(@NonNull DownMoreViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            CommonBeanWrapper wrapper = getItem(position);
            // Returns without drawing when getItem yields null for the position.
            if(wrapper==null){
                return;
            }
            // Only the first payload is checked, and it is cast to an Integer. Any other payload
            // value leaves the row unchanged.
            if ((int) payloads.get(0) == PAYLOAD_DOWN_STATE) {//download state changed
                bindDownState(holder, wrapper.getBean());
            }
        }
    }

    @NonNull
    @Override
    public DownMoreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_down_more, parent, false);
        return new DownMoreViewHolder(v);
    }

    public class DownMoreViewHolder extends RecyclerView.ViewHolder {
        public ImageView playIcon;
        public ImageView coverImage;
        public TextView titleText;
        public ImageView downStateIcon;

        public DownMoreViewHolder(View itemView) {
            super(itemView);
            playIcon = itemView.findViewById(R.id.iv_play);
            coverImage = itemView.findViewById(R.id.iv_cover);
            titleText = itemView.findViewById(R.id.tv_title);
            downStateIcon=itemView.findViewById(R.id.iv_down_state);
        }
    }

    public DownMoreAdapter(Context context) {
        super(context);
    }
}
