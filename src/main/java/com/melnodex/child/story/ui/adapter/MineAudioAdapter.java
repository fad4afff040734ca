/*
 * Shows the user's saved audio CommonBeans as numbered rows with a delete button and caches row
 * views in a MineAudioHolder tag. Binding runs only when dataList has items; each bind writes the
 * row index into bean.position and clears bean.isFavorite.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.core.utils.StringUtils;

import java.util.Locale;

public class MineAudioAdapter extends BaseListAdapter<CommonBean> {
    public MineAudioAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(
                    R.layout.item_list_mine_audio, parent, false);
            MineAudioHolder holder = new MineAudioHolder();
            holder.indexView = (TextView) convertView
                    .findViewById(R.id.item_index);
            holder.titleView = convertView.findViewById(R.id.item_title);
            holder.subtitleView = (TextView) convertView
                    .findViewById(R.id.item_subtitle);
            holder.deleteBtn = (ImageView) convertView
                    .findViewById(R.id.delete_btn);
            holder.playingIcon = (ImageView) convertView
                    .findViewById(R.id.icon_playing);
            convertView.setTag(holder);
        }
        MineAudioHolder holder = (MineAudioHolder) convertView.getTag();
        if( dataList != null && dataList.size() != 0 ) {
            CommonBean bean = getItem(position);
            bean.position = position;
            // The index is 1-based, so position 0 shows "1".
            holder.indexView.setText(String.format(Locale.getDefault(), "%d", position + 1));

            // Every bind hides the playing icon and shows the index, so a recycled row never shows
            // the playing state.
            holder.playingIcon.setVisibility(View.INVISIBLE);
            holder.indexView.setVisibility(View.VISIBLE);
            bean.isFavorite = false;
            holder.titleView.setText(bean.title);

            // The subtitle falls back to the bean's name when artist is empty.
            if (StringUtils.isEmpty(bean.artist)) {
                holder.subtitleView.setText(bean.name);
            } else {
                holder.subtitleView.setText(bean.artist);
            }

            // The position tag lets the shared itemClickListener tell which row's delete button
            // was tapped.
            holder.deleteBtn.setTag(position);
            holder.deleteBtn.setOnClickListener(itemClickListener);
        }
        return convertView;
    }

    private static class MineAudioHolder {
        private TextView indexView;
        private TextView titleView;
        private TextView subtitleView;
        private ImageView deleteBtn;
        private ImageView playingIcon;
    }

}
