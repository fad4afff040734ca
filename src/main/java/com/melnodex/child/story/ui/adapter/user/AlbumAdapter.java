/*
 * Binds one recorded-song row per CommonBean into a UserRecSongParser holder supplied to the base
 * adapter. Bean fields become the row's text, images and button states. The share, download, album
 * and extra controls each carry the bean as their tag and share the base class's
 * itemClickListener, so one handler can tell rows apart by tag and view. The download control's
 * label depends on wordCount and progress together.
 */
package com.melnodex.child.story.ui.adapter.user;

import android.content.Context;
import android.view.View;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.BaseHolderAdapter;
import com.melnodex.child.story.ui.adapter.ViewParser.Impl.UserRecSongParser;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.core.utils.StringUtils;

import app.codec.DateTextUtils;

import java.util.Locale;

public class AlbumAdapter extends BaseHolderAdapter<UserRecSongParser, CommonBean> {

	public AlbumAdapter(Context context) {
		super(context, new UserRecSongParser());
	}

	@Override
	public void bindItem(UserRecSongParser h, CommonBean item, int position) {
		// Records the row index on the bean, which then travels with it as a view tag. Numbering
		// on screen is one-based, so position 0 shows "1. " before the title.
		item.position = position;
		// 设置名称
		String text = String.format(Locale.getDefault(),"%d. %s", position + 1, item.title);
		h.title.setText(text);

		// Method 1002 swaps the download control for the video marker. INVISIBLE rather than GONE
		// keeps the download slot's space in the layout.
		if (item.method == 1002) {
			h.videoPlay.setVisibility(View.VISIBLE);
			h.downloadAction.setVisibility(View.INVISIBLE);
		} else {
			h.videoPlay.setVisibility(View.GONE);
			h.downloadAction.setVisibility(View.VISIBLE);
		}

		// 设置图像
		if (StringUtils.isEmpty(item.imageUrl)) {
			h.cover.setImageResource(R.drawable.default_user_audio_cover);
			// Empty URLs get the default cover and an empty tag instead of going through the image
			// loader.
			h.cover.setTag("");
		} else {
			ImageLoaderManager.getInstance().displayImage2(h.cover, item.imageUrl, ImageLoaderManager.createPlaceholderOptions(R.drawable.default_picture));
		}

		// The desc field is passed as the avatar image source.
		ImageLoaderManager.getInstance().displayImage2(h.avatar, item.desc, ImageLoaderManager.createPlaceholderOptions(R.drawable.default_round_user_avatar));

		h.userName.setText(item.name);

		// 播放次数
		text = DateTextUtils.formatPlayCount(item.playCount);
		h.playCount.setText(text);

		text = DateTextUtils.formatRelativeTime(item.cachePath);
		h.userPanel.setVisibility(View.GONE);
		h.time.setText(text);

		h.shareButton.setTag(item);
		h.shareButton.setOnClickListener(this.itemClickListener);

		int state = item.wordCount;
		// wordCount 1 means finished and a positive progress means underway. Only a row with
		// neither gets the download click listener; the others show text instead. Progress is
		// capped by min, so progress 100 with wordCount 0 reads "99%".
		if (state != 1 && item.progress <= 0) {
			h.downloadAction.setText("下载");
			h.downloadAction.setOnClickListener(this.itemClickListener);
		} else {
			if (state == 1) {
				text = "完成";
			} else {
				text = Math.min(item.progress, 99) + "%";
			}
			h.downloadAction.setText(text);
		}
		h.downloadAction.setTag(item);


		// A positive sortId decides whether the album action is shown and clickable.
		if (item.sortId > 0) {
			h.albumAction.setVisibility(View.VISIBLE);
			h.albumAction.setTag(item);
			h.albumAction.setOnClickListener(this.itemClickListener);
		} else {
			h.albumAction.setVisibility(View.GONE);
		}

		// The extra action is hidden on every row, though it still gets its tag and listener.
		h.extraAction.setVisibility(View.GONE);
		h.extraAction.setTag(item);
		h.extraAction.setOnClickListener(this.itemClickListener);
	}


}
