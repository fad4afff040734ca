/*
 * Renders PlayerState items as goods rows: getSpeed with a " 元" suffix goes in priceView, getUrl
 * in durationView and getTitle in descView, and isLooping toggles recView. Row views are cached in
 * a VipGoodsHolder tag and filled by bindHolder.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.PlayerState;
import com.melnodex.core.utils.StringUtils;

public class VipGoodsAdapter extends BaseListAdapter<PlayerState> {

	public VipGoodsAdapter(Context ctx) {
		super(ctx);
	}

	private void bindHolder(VipGoodsHolder holder, int position) {
		// On an empty list or a null item nothing is bound, so a recycled row keeps its previous
		// values.
		if (dataList == null || dataList.size() == 0) {
			return;
		}
		PlayerState data = getItem(position);
		if (data == null) {
			return;
		}
		// If getSpeed returns 30, the price reads "30 元".
		holder.priceView.setText(data.getSpeed() + " 元");
		holder.durationView.setText(data.getUrl());

		// The description view is hidden when the title is empty, so a recycled row never keeps an
		// old description.
		if (!StringUtils.isEmpty(data.getTitle())) {
			holder.descView.setVisibility(View.VISIBLE);
			holder.descView.setText(data.getTitle());
		} else {
			holder.descView.setVisibility(View.GONE);
		}

		holder.recView.setVisibility(data.isLooping() ? View.VISIBLE : View.GONE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getInflater().inflate(
					R.layout.item_list_vip_goods, parent, false);
			VipGoodsHolder holder = new VipGoodsHolder();
			holder.priceView = (TextView) convertView
					.findViewById(R.id.vip_goods_price_tv);
			holder.durationView = (TextView) convertView
					.findViewById(R.id.vip_goods_duration_tv);
			holder.descView = (TextView) convertView
					.findViewById(R.id.vip_goods_des_tv);
			holder.recView = (ImageView) convertView
					.findViewById(R.id.vip_goods_rec_iv);
			convertView.setTag(holder);
		}
		VipGoodsHolder holder = (VipGoodsHolder) convertView.getTag();
		bindHolder(holder, position);
		return convertView;
	}

	private static class VipGoodsHolder {
		private TextView priceView;
		private TextView durationView;
		private TextView descView;
		private ImageView recView;
	}
}
