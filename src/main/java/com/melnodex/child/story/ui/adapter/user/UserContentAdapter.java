/*
 * Shows a user's content in a RecyclerView as one flat list built from titled groups. setGroups
 * puts a header bean before each non-empty group, and getItemViewType sorts rows into group
 * headers, albums and songs by tableId and method. createItemViewHolder picks a layout and holder
 * class for each type, and onBindViewHolder fills them in. Click, delete and download actions go
 * to an ItemActionListener. Handlers are attached only when that listener is non-null, so it must
 * be set before rows bind.
 */
package com.melnodex.child.story.ui.adapter.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.ui.adapter.BaseListAdapter2;
import com.melnodex.child.story.ui.adapter.HeaderFooterAdapter;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.widget.DuoImageView;

import app.codec.DateTextUtils;

import java.util.List;
import java.util.Locale;

public class UserContentAdapter extends HeaderFooterAdapter<CommonBean> {

	/**
	 * View type ids are offset from BaseListAdapter2.defaultViewType so they differ from the base
	 * type; albumViewType is one above collectionViewType.
	 */
	private static final int collectionViewType = BaseListAdapter2.defaultViewType + 1;
	private static final int albumViewType = BaseListAdapter2.defaultViewType = collectionViewType + 1;


	/**
	 * Null until setListener is called.
	 */
	private ItemActionListener listener;
	private boolean editable;

	public UserContentAdapter(Context context, boolean editable) {
		super(context);
		this.editable = editable;
	}

	@Override
	public int getItemViewType(int position) {
		// Only rows the base class reports as type 2 are refined; every other type passes through
		// unchanged.
		int viewType = super.getItemViewType(position);
		if (viewType == 2) {
			CommonBean bean = getItem(position);
			if (bean != null) {
				// Header beans from setGroups have tableId 0, so they get the group-title layout.
				// Method 101 marks an album, and anything else stays a song of type 2.
				if (bean.tableId == 0) { // 不是歌曲
					return collectionViewType;
				}
				if (bean.method == 101) {
					return albumViewType;
				} else {
					return viewType;
				}
			}
		}
		return viewType;
	}

	@Override
	public RecyclerView.ViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent, int itemType) {
		// Group headers use HeaderViewHolder and albums use MediaViewHolder. Every other type gets
		// UserSongViewHolder, which extends MediaViewHolder, so the bind code can treat both
		// non-header types alike.
		if (itemType == collectionViewType) {
			View v = inflater.inflate(R.layout.recycler_item_user_col, parent, false);
			return new HeaderViewHolder(v);

		} else if (itemType == albumViewType) {
			View v = inflater.inflate(R.layout.recycler_item_user_album, parent, false);
			return new MediaViewHolder(v);

		} else {
				View v = inflater.inflate(R.layout.recycler_item_user_song, parent, false);
				return new UserSongViewHolder(v);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final CommonBean bean = getItem(position);
		if (bean == null) {
			return;
		}
		// The type is worked out again from the bean rather than read from the holder. It must
		// match what createItemViewHolder saw, or the casts below fail.
		final int type = getItemViewType(position);
		if (type == collectionViewType) {
			HeaderViewHolder h = (HeaderViewHolder) holder;
			h.title.setText(bean.title);

		} else {
			MediaViewHolder h = (MediaViewHolder) holder;
			h.title.setText(bean.title);
			bean.position = position;

			// A missing cover URL falls back to a default for the type: the album cover for albums
			// and the audio cover for songs.
			if (StringUtils.isEmpty(bean.imageUrl)) {
				if (type == albumViewType) {
					h.cover.setImageResource(R.drawable.default_user_album_cover);
				} else {
					h.cover.setImageResource(R.drawable.default_user_audio_cover);
				}
			} else {
				ImageLoaderManager.getInstance().displayImage2(h.cover, bean.imageUrl, ImageLoaderManager.createPlaceholderOptions(R.drawable.default_picture));
			}
			String text = DateTextUtils.formatPlayCount(bean.playCount);
			h.playCount.setText(text);

			if (type == albumViewType) {
				// childNum holds the track count; for example, 12 gives "12首".
				text = String.format(Locale.getDefault(),"%d首", bean.childNum);
				h.trackCount.setText(text);
			} else {
				// RecyclerView reuses holders only within one view type, so a track count hidden
				// on a song row never carries over to an album row.
				h.trackCount.setVisibility(View.GONE);
			}

			text = DateTextUtils.formatRelativeTime(bean.cachePath);
			text += " 创建";
			h.time.setText(text);
			h.deleteButton.setVisibility(editable?View.VISIBLE:View.GONE);
			// With no listener, rows get no click, delete or download handlers, and the
			// download-state block below is skipped as well.
			if (listener != null) {

				// The anonymous handlers capture this bind's final bean and type, so a rebind
				// replaces them with handlers for the new bean.
				h.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (type == albumViewType) {
							listener.onAlbumClick(bean);
						} else {
							listener.onSongClick(bean);
						}
					}
				});
				h.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onDelete(bean);
					}
				});

				// Type 2 rows were created as UserSongViewHolder, so this cast holds, and only
				// these rows have download controls.
				if (type == 2) {
					UserSongViewHolder uh = (UserSongViewHolder) h;
					// wordCount 1 shows the completion label and a positive progress shows a
					// percentage capped at 99. Only a row with neither offers the download button.
					if (bean.wordCount != 1 && bean.progress <= 0) {
						uh.downloadButton.setVisibility(View.VISIBLE);
						uh.downloadButton.setTag(bean);
						if (listener != null) {
							uh.downloadButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									listener.onDownload(bean);
								}
							});
						}

						uh.progressText.setVisibility(View.INVISIBLE);
					} else {
						uh.downloadButton.setVisibility(View.INVISIBLE);
						uh.progressText.setVisibility(View.VISIBLE);
						if (bean.wordCount == 1) {
							uh.progressText.setText("完成");
						} else {
							uh.progressText.setText(Math.min(bean.progress, 99) + "%");
						}
					}
				}
			}
		}
	}

	/**
	 * Flattens the groups into one list. Each non-empty group adds a header bean (its title,
	 * childNum set to its size, tableId 0) followed by its items. Groups of sizes 3, 0 and 2 give
	 * 1+3+1+2 = 7 rows, and a null argument gives an empty list.
	 */
	public void setGroups(List<PagedList<CommonBean>> groups) {
		PagedList<CommonBean> dataList = new PagedList<>();
		if (groups != null) {
			for (PagedList<CommonBean> g : groups) {
				if (g.size() != 0) {
					CommonBean title = new CommonBean();
					title.title = g.getTitle();
					title.childNum = g.size();
					title.tableId = 0;
					dataList.add(title);
					dataList.addAll(g);
				}
			}
		}
		setDataList(dataList);
	}

	public void setListener(ItemActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Holds the title view of a group-header row.
	 */
	public class HeaderViewHolder extends RecyclerView.ViewHolder {
		private TextView title;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			title = itemView.findViewById(R.id.tv_title);
		}
	}

	/**
	 * Fields shared by album and song rows; only album rows fill trackCount.
	 */
	public class MediaViewHolder extends RecyclerView.ViewHolder {
		private ImageView cover;
		private TextView title;
		private TextView trackCount;
		private TextView playCount;
		private TextView time;
		private DuoImageView deleteButton;

		public MediaViewHolder(View rowView) {
			super(rowView);
			cover = rowView.findViewById(R.id.iv_item_cover);
			title = rowView.findViewById(R.id.tv_item_title);
			trackCount = rowView.findViewById(R.id.tv_item_tracks);
			playCount = rowView.findViewById(R.id.tv_item_playcnt);
			time = rowView.findViewById(R.id.tv_item_time);
			deleteButton = rowView.findViewById(R.id.tv_act_delete);
		}
	}


	/**
	 * Adds the download button and progress label that only song rows use.
	 */
	public class UserSongViewHolder extends MediaViewHolder {
		private View downloadButton;
		private TextView progressText;

		public UserSongViewHolder(View rowView) {
			super(rowView);
			downloadButton = rowView.findViewById(R.id.tv_act_download);
			progressText = rowView.findViewById(R.id.item_dl_progress);
		}
	}

	/**
	 * Callbacks for row actions, each given the bean of the row acted on. Whether onAlbumClick or
	 * onSongClick fires depends on the row's view type.
	 */
	public interface ItemActionListener {
		void onDownload(CommonBean bean);
		void onDelete(CommonBean bean);
		void onSongClick(CommonBean bean);
		void onAlbumClick(CommonBean bean);
	}

}
