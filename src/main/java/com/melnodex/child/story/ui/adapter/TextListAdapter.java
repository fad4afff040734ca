/*
 * Shows each item's title next to its 1-based position in a plain text list, reusing row views
 * through a holder stored as the view tag.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;

public class TextListAdapter extends BaseListAdapter<CommonBean> {

	public TextListAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Binding is skipped when the list is null or empty. Position 0 is labelled "1".
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextListHolder holder;
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.item_common_textview, parent, false);
			holder = new TextListHolder();
			holder.indexView = convertView.findViewById(R.id.tv_index);
			holder.contentView = convertView.findViewById(R.id.content_tv);
			convertView.setTag(holder);
		}
		holder = (TextListHolder) convertView.getTag();
		if (dataList != null && dataList.size() != 0) {
			final CommonBean cb = (CommonBean) getItem(position);
			holder.contentView.setText(cb.title);
			holder.indexView.setText("" + (position + 1));
		}
		return convertView;
	}


	public class TextListHolder {
		public TextView indexView;
		public TextView contentView;
	}
}
