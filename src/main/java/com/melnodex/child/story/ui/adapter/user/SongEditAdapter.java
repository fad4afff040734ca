/*
 * Builds the rows of a list of a user's songs, reusing recycled row views through a
 * SongEditViewHolder stored in the view tag. The editable flag, fixed at construction, decides
 * whether each row shows a delete control. The delete and download controls carry the bean as
 * their tag and share the base itemClickListener. A bean's download state chooses between a
 * download button and a progress label.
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

public class SongEditAdapter extends BaseListAdapter<CommonBean> {
	/**
	 * Set only in the constructor and never changed in this class, so switching edit mode means
	 * building a new adapter.
	 */
	private boolean editable;
	public SongEditAdapter(Context context, boolean editable) {
		super(context);
		this.editable = editable;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		SongEditViewHolder holder;
		// A fresh row is inflated and its holder looks up its views once. A recycled row reads its
		// holder back from the tag and skips findViewById.
		if (rowView == null) {
			rowView = getInflater().inflate
					(R.layout.recycler_item_user_song, parent, false);
			holder = new SongEditViewHolder(rowView);
			rowView.setTag(holder);
		} else {
			holder = (SongEditViewHolder)rowView.getTag();
		}
		// With no data the row is returned unbound, so it keeps the layout defaults or whatever it
		// showed before.
		if (dataList == null || dataList.size() == 0)
			return rowView;

		CommonBean d = getItem(position);
        // Records the row index on the bean, which travels with it as a view tag.
        d.position = position;

		holder.title.setText(d.title);
		if (StringUtils.isEmpty(d.imageUrl)) {
			holder.cover.setImageResource(R.drawable.default_user_audio_cover);
		} else {
			ImageLoaderManager.getInstance().displayImage2(holder.cover, d.imageUrl, ImageLoaderManager.createPlaceholderOptions(R.drawable.default_picture));
		}
		// 播放次数
		String text = DateTextUtils.formatPlayCount(d.playCount);
		holder.playCount.setText(text);

		// Single songs show no track count in this layout.
		holder.trackCount.setVisibility(View.GONE);

		text = DateTextUtils.formatRelativeTime(d.cachePath);
		// cachePath is formatted as a relative time and then given the creation suffix.
		text += " 创建";
		holder.time.setText(text);

        holder.deleteButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        holder.deleteButton.setTag(d);
        holder.deleteButton.setOnClickListener(this.itemClickListener);
		// wordCount 1 means finished and a positive progress means underway; only a row with
		// neither gets a clickable download button. Progress is capped at 99, so progress 100 with
		// wordCount not 1 reads "99%".
		if (d.wordCount != 1 && d.progress <= 0) {
			holder.downloadButton.setVisibility(View.VISIBLE);
			holder.downloadButton.setTag(d);
			holder.downloadButton.setOnClickListener(this.itemClickListener);
			holder.progressText.setVisibility(View.INVISIBLE);
		} else {
			holder.downloadButton.setVisibility(View.INVISIBLE);
			holder.progressText.setVisibility(View.VISIBLE);
			if (d.wordCount == 1) {
				holder.progressText.setText("完成");
			} else {
				holder.progressText.setText(Math.min(d.progress, 99) + "%");
			}
		}


		return rowView;
	}


	/**
	 * Caches a row's child views once per inflated row; every id must exist in
	 * recycler_item_user_song.
	 */
	protected static class SongEditViewHolder {
		private ImageView cover;
		private TextView title;
		private TextView trackCount;
		private TextView playCount;
		private TextView time;
		private View downloadButton;
		private TextView progressText;
		private View deleteButton;

		public SongEditViewHolder(View rowView) {
			cover = rowView.findViewById(R.id.iv_item_cover);
			title = rowView.findViewById(R.id.tv_item_title);
			trackCount = rowView.findViewById(R.id.tv_item_tracks);
			playCount = rowView.findViewById(R.id.tv_item_playcnt);
			time = rowView.findViewById(R.id.tv_item_time);
			downloadButton = rowView.findViewById(R.id.tv_act_download);
			progressText = rowView.findViewById(R.id.item_dl_progress);
            deleteButton = rowView.findViewById(R.id.tv_act_delete);
		}
	}
}
