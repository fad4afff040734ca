/*
 * Fills the rows of a list view of the user's own pictures using a holder cached in each row's
 * tag, so a row is inflated and its child views looked up once, then reused. Each row shows a
 * cover loaded with a default picture placeholder, a numbered title, album and play count, artist,
 * and a delete button tagged with its position for the shared itemClickListener.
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

public class MinePictureAdapter extends BaseListAdapter<CommonBean> {
    
    public MinePictureAdapter(Context context) {
        super(context);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated; a recycled row already carries its holder in the tag.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_list_mine_picture, parent, false);
            
            MinePictureViewHolder viewHolder = new MinePictureViewHolder();
            viewHolder.avatarView = convertView.findViewById(R.id.item_avater);
            viewHolder.titleView = convertView.findViewById(R.id.item_title);
            viewHolder.subtitleView = convertView.findViewById(R.id.item_subtitle);
            viewHolder.introView = convertView.findViewById(R.id.item_intro);
            viewHolder.deleteButton = convertView.findViewById(R.id.delete_btn);
            convertView.setTag(viewHolder);
        }
        
        MinePictureViewHolder mineSongViewHolder = (MinePictureViewHolder) convertView.getTag();
        // With an empty list the row is returned without new data.
        if (dataList != null && dataList.size() != 0) {
            CommonBean item = getItem(position);
            // The position is written back into the bean so code holding only the bean can find
            // its row.
            item.position = position;

            ImageLoaderManager.getInstance().displayImage2(mineSongViewHolder.avatarView,item.imageUrl,
                    ImageLoaderManager.createPlaceholderOptions(R.drawable.default_picture));
            // e.g. position 0 and title "Sea" give "1. Sea".
            mineSongViewHolder.titleView.setText(String.format(Locale.getDefault(), "%d. %s", position+1, item.title));
            // Album and the raw playCount are joined by two spaces without count formatting.
            mineSongViewHolder.subtitleView.setText(item.album + "  " + item.playCount);
            mineSongViewHolder.introView.setText(item.artist);

            // The tag carries the position so the shared listener knows which row's delete was
            // tapped.
            mineSongViewHolder.deleteButton.setTag(position);
            mineSongViewHolder.deleteButton.setOnClickListener(itemClickListener);
        }
        return convertView;
    }
    
    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    private static class MinePictureViewHolder {
        private ImageView avatarView;
        private TextView titleView;
        private TextView subtitleView;
        private TextView introView;
        private ImageView deleteButton;
    }
}
