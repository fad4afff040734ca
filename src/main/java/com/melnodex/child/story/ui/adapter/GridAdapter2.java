/*
 * Binds recent-video grid cells through the RecentVideoParser views that BaseHolderAdapter
 * supplies; bindItem records the row index in the bean, loads the cover and sets the title.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.view.View;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.ui.adapter.ViewParser.Impl.RecentVideoParser;

public class GridAdapter2 extends BaseHolderAdapter<RecentVideoParser, CommonBean> {

	public GridAdapter2(Context ctx) {
		super(ctx, new RecentVideoParser());
	}

	@Override
	public void bindItem(RecentVideoParser parser, CommonBean bean, int position) {
		bean.position = position;
		// isSelected swaps the two marks, so exactly one of them is visible.
		parser.recentMark.setVisibility(bean.isSelected ? View.GONE : View.VISIBLE);
		parser.recMark.setVisibility(bean.isSelected ? View.VISIBLE : View.GONE);
		ImageLoaderManager.getInstance().displayImageDefault(parser.cover, bean.imageUrl);
		parser.title.setText(bean.title);
	}
}
