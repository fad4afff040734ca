/*
 * Fills the rows of a list of the user's own videos using a holder cached in each row's tag. Each
 * row shows a cover, a numbered title, artist with a formatted play count, a delete button and a
 * VIP mark. The delete button carries the row position in its tag and sends taps to the shared
 * itemClickListener.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;

import java.util.Locale;

import app.codec.DateTextUtils;

public class MineVideoAdapter extends BaseListAdapter<CommonBean> {
    
    public MineVideoAdapter(Context context) {
        super(context);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated and looked up; recycled rows reuse the holder from their tag.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_list_mine_video, parent, false);
            
            MineVideoViewHolder viewHolder = new MineVideoViewHolder();
            viewHolder.avatarView = convertView.findViewById(R.id.item_avater);
            viewHolder.titleView = convertView.findViewById(R.id.item_title);
            viewHolder.subtitleView = convertView.findViewById(R.id.item_subtitle);
            viewHolder.deleteButton = convertView.findViewById(R.id.delete_btn);
            viewHolder.vipMarkView = convertView.findViewById(R.id.item_vip_mark);
            convertView.setTag(viewHolder);
        }
        
        MineVideoViewHolder vh = (MineVideoViewHolder) convertView.getTag();
        // With an empty list the row is returned without new data.
        if (dataList != null && dataList.size() != 0) {
            CommonBean item = getItem(position);
            // The position is written back into the bean for code that holds only the bean.
            item.position = position;

            ImageLoaderManager.getInstance().displayImageDefault(vh.avatarView, item.imageUrl);
            // e.g. position 2 and title "Sea" give "3. Sea".
            vh.titleView.setText(String.format(Locale.getDefault(), "%d. %s", position+1, item.title));
            // Unlike the picture list, the play count here goes through DateTextUtils.formatCount.
            vh.subtitleView.setText(item.artist + "  " + DateTextUtils.formatCount(item.playCount));
            // Made visible on every bind, so the button shows even if the layout starts it hidden.
            vh.deleteButton.setVisibility(View.VISIBLE);
            vh.deleteButton.setTag(position);
            vh.deleteButton.setOnClickListener(itemClickListener);

            // Both branches set visibility, so a recycled row does not keep the previous item's
            // mark.
            vh.vipMarkView.setVisibility(item.isVip ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }
    
    private static class MineVideoViewHolder {
        private ImageView avatarView;
        private TextView titleView;
        private TextView subtitleView;
        private ImageView deleteButton;
        private ImageView vipMarkView;
    }
}
