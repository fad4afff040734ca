/*
 * Shows a play list through BaseListAdapter, one row per CommonBean, with a numbered title and a
 * playing indicator. getView reuses convertView and the holder stored in its tag. It then compares
 * the shared PlaybackState with each item's tableId to highlight the row that is playing.
 */
package com.melnodex.child.story.ui.tablet.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;

import java.util.Locale;

public class PlayListAdapter extends BaseListAdapter<CommonBean> {
    public PlayListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when there is no recycled view, and stores the holder as the tag so later
        // calls skip the view lookups.
        if (null == convertView) {
            convertView = getInflater().inflate(R.layout.tablet_item_play_list, parent, false);
            ItemViewHolder h = new ItemViewHolder();
            h.title = convertView.findViewById(R.id.tablet_item_title);
            h.playingIcon = convertView.findViewById(R.id.tablet_icon_playing);
            convertView.setTag(h);
        }
        ItemViewHolder h= (ItemViewHolder) convertView.getTag();
        // With no data the view is returned without binding.
        if(dataList == null || dataList.size()==0) {
            return convertView;
        }
        CommonBean item=getItem(position);
        // Records the row index in the bean.
        item.position = position;
        // isFavorite is overwritten on every bind, so it mirrors whether this item is the one
        // playing.
        if (PlaybackState.mPlaying && PlaybackState.mRid == item.tableId) {
            h.playingIcon.setVisibility(View.VISIBLE);
            h.title.setTextColor(parent.getContext().getResources().getColor(R.color.tablet_album_text_color_selected));
            item.isFavorite = true;
        } else {
            // INVISIBLE, unlike GONE, keeps the icon's space so titles stay aligned across rows.
            h.playingIcon.setVisibility(View.INVISIBLE);
            h.title.setTextColor(parent.getContext().getResources().getColor(R.color.tablet_album_text_color_normal));
            item.isFavorite = false;
        }

        // Position 0 gives "1 title"; the number is formatted in the default locale.
        h.title.setText(String.format(Locale.getDefault(), "%d", position+1) + " " +item.title);
        return convertView;
    }

    private static class ItemViewHolder{
        private TextView title;
        private ImageView playingIcon;
    }
}
