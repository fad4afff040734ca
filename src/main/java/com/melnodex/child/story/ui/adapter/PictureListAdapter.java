/*
 * Fills the rows of a picture list using a holder cached in each row's tag: cover with a default
 * placeholder, numbered title, album, formatted play count and VIP mark. One action button changes
 * icon with state: a delete icon in edit mode, otherwise a checked or plain favourite icon from
 * the bean's isChecked. Whatever icon it shows, the button sends taps to the shared
 * itemClickListener with the row position in its tag.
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

public class PictureListAdapter extends BaseListAdapter<CommonBean> {
    
    public PictureListAdapter(Context context) {
        super(context);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated; recycled rows reuse the holder from their tag.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_list_picture, parent, false);
            
            PictureViewHolder viewHolder = new PictureViewHolder();
            viewHolder.avatarView = convertView.findViewById(R.id.item_avater);
            viewHolder.titleView = convertView.findViewById(R.id.item_title);
            viewHolder.subtitleView = convertView.findViewById(R.id.item_subtitle);
            viewHolder.playCountView = convertView.findViewById(R.id.item_playcnt);
            viewHolder.favButton = convertView.findViewById(R.id.fav_btn);
            viewHolder.vipMarkView = convertView.findViewById(R.id.item_vip_mark);
            convertView.setTag(viewHolder);
        }
        
        PictureViewHolder vh = (PictureViewHolder) convertView.getTag();
        // With an empty list the row is returned without new data.
        if (dataList != null && dataList.size() != 0) {
            CommonBean bean = getItem(position);
            // The position is written back into the bean for code that holds only the bean.
            bean.position = position;
            ImageLoaderManager.getInstance().displayImage2(vh.avatarView,bean.imageUrl,
                    ImageLoaderManager.createPlaceholderOptions(R.drawable.default_picture));

            vh.titleView.setText(String.format(Locale.getDefault(), "%d. %s", position+1, bean.title));
            vh.subtitleView.setText(bean.album);
            vh.playCountView.setText(DateTextUtils.formatCount(bean.playCount));
            // Edit mode takes priority, so a checked item shows the delete icon while editing.
            if (editMode) {
                vh.favButton.setImageResource(R.drawable.icon_mine_delete_normal);
            } else if (bean.isChecked) {
                vh.favButton.setImageResource(R.drawable.icon_favourite_checked);
            } else {
                vh.favButton.setImageResource(R.drawable.icon_favourite_normal);
            }
            vh.favButton.setTag(position);
            vh.favButton.setOnClickListener(itemClickListener);

            // Both branches set visibility, so recycled rows do not keep a stale mark.
            vh.vipMarkView.setVisibility(bean.isVip ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }
    
    /**
     * Read only during binding; changing it does not refresh rows, which show the new icon once
     * bound again.
     */
    private boolean editMode = false;

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    private static class PictureViewHolder {
        private ImageView avatarView;
        private TextView titleView;
        private TextView subtitleView;
        private TextView playCountView;
        private ImageView favButton;
        private ImageView vipMarkView;
    }
}
