/*
 * Fills list rows for a user's albums or song collections, showing title, cover, play count, track
 * count and creation time for each CommonBean. Rows reuse a SongViewHolder kept in the view tag,
 * and no click handlers are attached here.
 */
package com.melnodex.child.story.ui.adapter.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.core.utils.StringUtils;

import app.codec.DateTextUtils;

import java.util.Locale;

public class UserSongListAdapter extends BaseListAdapter<CommonBean> {

	public UserSongListAdapter(Context context) {
		super(context);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		SongViewHolder holder;
		if (rowView == null) {
			// Inflated once per new row; the holder caches the child lookups, so recycled rows
			// skip findViewById.
			rowView = getInflater().inflate(R.layout.item_list_user_song, parent, false);
			holder = new SongViewHolder(rowView);
			rowView.setTag(holder);
		} else {
			holder = (SongViewHolder)rowView.getTag();
		}
		// With no data the row is returned without binding.
		if (dataList == null || dataList.size() == 0)
			return rowView;

		CommonBean d = getItem(position);
		holder.title.setText(d.title);
		// An empty image URL falls back to the default album cover; otherwise the loader is given
		// a placeholder image.
		if (StringUtils.isEmpty(d.imageUrl)) {
			holder.cover.setImageResource(R.drawable.default_user_album_cover);
		} else {
			ImageLoaderManager.getInstance().displayImage2(holder.cover, d.imageUrl, ImageLoaderManager.createPlaceholderOptions(R.drawable.default_picture));
		}
		String text = DateTextUtils.formatPlayCount(d.playCount);

		holder.playCount.setText(text);

		// childNum is the track count, so 8 gives "8首".
		text = String.format(Locale.getDefault(), "%d首", d.childNum);
		holder.trackCount.setText(text);

		// cachePath is formatted as a relative time and then given the creation suffix.
		text = DateTextUtils.formatRelativeTime(d.cachePath);
		text += " 创建";
		holder.time.setText(text);



		return rowView;
	}


	/**
	 * Holds the five child views; every id must exist in item_list_user_song.
	 */
	protected static class SongViewHolder {
		private ImageView cover;
		private TextView title;
		private TextView trackCount;
		private TextView playCount;
		private TextView time;

		public SongViewHolder(View rowView) {
			cover = rowView.findViewById(R.id.iv_item_cover);
			title = rowView.findViewById(R.id.tv_item_title);
			trackCount = rowView.findViewById(R.id.tv_item_tracks);
			playCount = rowView.findViewById(R.id.tv_item_playcnt);
			time = rowView.findViewById(R.id.tv_item_time);
		}
	}

}
