/*
 * Renders CommonBean game entries as list rows and reuses rows through a GameHolder stored as the
 * view tag. Each bind writes the row index into bean.position, loads the cover with a placeholder
 * and numbers the title from 1. Beans whose method is 29 or 15 get a lesson count, a favourite
 * button and a mark, while other beans show their album text with those views hidden.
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
import com.melnodex.ui.widget.DuoImageView;

import java.util.Locale;

import app.codec.DateTextUtils;

public class GameListAdapter extends BaseListAdapter<CommonBean> {

	public GameListAdapter(Context ctx) {
		super(ctx);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_list_game,
					parent, false);
			GameHolder holder = new GameHolder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.item_avater);
			holder.title = convertView.findViewById(R.id.item_title);
			holder.subtitle = (TextView) convertView
					.findViewById(R.id.item_subtitle);
			holder.album = convertView.findViewById(R.id.item_album);
			holder.desc = convertView.findViewById(R.id.item_desc);
			holder.dlProgress = convertView.findViewById(R.id.item_dl_progress);
			holder.favBtn = (DuoImageView) convertView
					.findViewById(R.id.fav_btn);
			holder.vipMark = (ImageView) convertView
					.findViewById(R.id.item_vip_mark);
			holder.mark = convertView.findViewById(R.id.item_mark);
			convertView.setTag(holder);
		}
		GameHolder holder = (GameHolder) convertView.getTag();
        // Binding is skipped on an empty list, so the row keeps whatever it was inflated or last
        // bound with.
        if( dataList != null && dataList.size() != 0 ) {
            CommonBean bean = getItem(position);
            bean.position = position;
            ImageLoaderManager.getInstance().displayImage2(holder.avatar, bean.imageUrl,
                    ImageLoaderManager.createPlaceholderOptions(R.drawable.default_story2));
            // The title is numbered from 1: position 4 with title "Cat" shows "5. Cat".
            holder.title.setText(String.format(Locale.getDefault(), "%d. %s", position + 1, bean.title));

            holder.vipMark.setVisibility(bean.isVip ? View.VISIBLE : View.GONE);
            // Both branches set the album text and the visibility of favBtn and mark, so a
            // recycled row never keeps the other branch's state.
            if (bean.method == 29 || bean.method == 15) {
                // isFlagA picks the prefix, so with childNum 12 the text is "共12课" or "更新至12课".
                holder.album.setText((bean.isFlagA ? "共" : "更新至") + bean.childNum + "课");
                holder.favBtn.setVisibility(View.VISIBLE);
                // The tag carries the row position so the shared itemClickListener can tell which
                // row's favourite button was tapped.
                holder.favBtn.setTag(position);
                holder.favBtn.setOnClickListener(itemClickListener);
                holder.favBtn.setImageResource(bean.isChecked ? R.drawable.icon_favourite_checked : R.drawable.icon_favourite_normal);
                holder.mark.setVisibility(View.VISIBLE);
            } else {
                holder.album.setText(bean.album);
                holder.favBtn.setVisibility(View.GONE);
                holder.mark.setVisibility(View.GONE);
            }
            // A resource id of 0 removes the right-hand drawable, which clears an updated icon
            // left on a recycled row.
            int updatedIconRes = bean.isFlagB ? R.drawable.icon_updated : 0;
            holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    updatedIconRes, 0);

            holder.subtitle.setText(DateTextUtils.formatCount(bean.playCount) + "人玩");
            holder.desc.setText(bean.extraStr5);
        }
		return convertView;
	}

	private static class GameHolder {
		private ImageView avatar;
		private TextView title;
		private TextView subtitle;
		private TextView album;
		private TextView desc;
		private TextView dlProgress;
		private DuoImageView favBtn;
		private ImageView vipMark;
		private ImageView mark;
	}
}
