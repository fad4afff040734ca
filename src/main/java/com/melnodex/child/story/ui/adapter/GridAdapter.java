/*
 * Backs a category grid from a PagedList of CommonBean items, and both the cell count and what
 * each cell shows depend on the collapsed flag and maxVisible. setItems replaces the list and
 * title and refreshes, and toggleExpanded flips the flag and refreshes. onItemClick is throttled
 * under TAG; it either toggles expansion in place or builds a fragment for the tapped cell and
 * swaps it into the main content area.
 */
package com.melnodex.child.story.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.ui.fragment.StoryListFragment2;
import com.melnodex.child.story.ui.controller.ContentActions;
import com.melnodex.child.story.ui.util.ActionThrottle;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.ui.widget.DuoImageView;

/**
 * Category grid with a collapsible tail. Collapsed, it shows at most maxVisible cells, and the
 * last one turns into a "more" cell when there are more items. Expanded, it shows every item plus
 * one trailing "collapse" cell, or nothing when there are no items.
 */
public class GridAdapter extends BaseListAdapter<CommonBean> implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "BooklistSnapAdapter";

	public enum BooklistMediaType {
		Video, Picture, Audio
	}

	private BooklistMediaType viewType = BooklistMediaType.Video;
	protected int currentIndex = 0;
	protected PagedList<CommonBean> items = new PagedList<>();
	protected boolean collapsed = true; // 是否折叠
	protected int maxVisible; // 最大显示数量
	private String title;
	/**
	 * Supplies the rootId passed on as the parent id to opened fragments; a null bean gives 0.
	 */
	private CommonBean headerBean;

	public GridAdapter(Context ctx, int maxVisible, CommonBean root) {
		this(ctx, maxVisible, root, BooklistMediaType.Video);
	}

	public GridAdapter(Context ctx, int max, CommonBean root, BooklistMediaType type) {
		super(ctx);
		maxVisible = max;
		viewType = type;
		headerBean = root;
	}

	/**
	 * The grid's category is the first item's method, or -1 when there are no items.
	 */
	private int getFirstCategoryId() {
		if (items == null || items.size() <= 0){
			return -1;
		}
		return items.get(0).method;

	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	@Override
	public CommonBean getItem(int position) {
		// Out-of-range positions yield null, and that includes the trailing collapse cell at
		// position items.size().
		if (items == null || position < 0 || items.size() <= position) {
			return null;
		}
		return items.get(position);
	}

	public void setItems(PagedList<CommonBean> items, String title) {
		this.items = items;
		this.title = title;
		notifyDataSetChanged();
	}

	public void toggleExpanded() {
		collapsed = !collapsed;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With 10 items and maxVisible 8, the collapsed grid has 8 cells, the eighth being "more",
		// and the expanded grid has 11, the extra one being "collapse".
		int cnt = items == null ? 0 : items.size();
		if (collapsed) {
			cnt = Math.min(cnt, maxVisible);
		} else if (cnt > 0) {
			++cnt;
		}
		return cnt;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			int layoutId;
			// Audio grids use the picture layout, while Video and Picture share the v2 layout.
			if (viewType == BooklistMediaType.Audio) {
				layoutId = R.layout.category_header_picture_item;
			}
			else
				layoutId = R.layout.category_header_item_v2;
			convertView = getInflater().inflate(layoutId, parent, false);
			CategoryHolder holder = new CategoryHolder();
			holder.rootLayout = convertView.findViewById(R.id.root_layout);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.category_title);
			holder.iconView = convertView.findViewById(R.id.item_iv);
			convertView.setTag(holder);
		}
		CategoryHolder holder = (CategoryHolder) convertView.getTag();
		if (items == null || items.size() == 0 ) {
			return null;
		}
		// The more cell appears only when items overflow; with exactly maxVisible items, the last
		// cell shows its own item.
		if (collapsed && position == (maxVisible - 1) && items.size() > maxVisible) {
			if (viewType == BooklistMediaType.Audio) {
				holder.titleView.setText("查看更多");
				holder.iconView.setImageResource(R.drawable.icon_audio_category_more);
			}
			else{
				holder.titleView.setText("更多...");
				holder.iconView.setImageResource(R.drawable.icon_category_more);
				holder.iconView.setTag("");
			}
		} else if (!collapsed && position == items.size()) {
			holder.titleView.setText("收起");
			holder.iconView.setStatusImage("icon_category_unfold");
		} else {
			CommonBean bean = items.get(position);
			holder.titleView.setText(bean.title);
			if(!StringUtils.isEmpty(bean.author)) {
				ImageLoaderManager.getInstance().displayImage2(holder.iconView, bean.author,
						ImageLoaderManager.createOptions(R.drawable.default_round_user_avatar, 0));
			}
			else{
				holder.iconView.setTag("");
				holder.iconView.setImageResource(R.drawable.default_category_item);
			}
		}

		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!ActionThrottle.isAllowed(TAG)) {
			return;
		}
		// Only a grid whose first item has method 100 expands and collapses in place; for other
		// grids the more cell opens a list instead.
		if (getFirstCategoryId() == 100
				&& (collapsed && position == maxVisible - 1 && items.size() != maxVisible || !collapsed
						&& position == items.size())) {
			toggleExpanded();
			return;
		}
		CommonBean bean = items.get(position);
		// The parent id written into the opened fragment's arguments; it is 0 when there is no
		// header bean.
		int prevId = headerBean == null ? 0 : headerBean.rootId;
		Bundle bundle;
		Fragment f;
		// The more cell opens a list of every item from the more cell onward: with 10 items and
		// maxVisible 8, that is items 7 to 9.
		if (collapsed && position == (maxVisible - 1) && items.size() > maxVisible) {
			CommonBean destBean = new CommonBean();
			destBean.method = getFirstCategoryId();
			destBean.tableId = -1;
			destBean.title = title;
			destBean.frmPath = "more";
			destBean.rootId = prevId;
			bundle = destBean.toBundle();
			PagedList<CommonBean> moreItems = new PagedList<>();
			for (int i = maxVisible - 1; i < items.size(); ++i) {
				moreItems.add(items.get(i));
			}
			f = StoryListFragment2.newInstance(moreItems);
		} else {
			bean.frmPath = "nav";
			bean.rootId = prevId;
			bundle = bean.toBundle();
			f = ContentActions.createFragment(bean, bean.frmPath,
					prevId);
		}
		// In the more branch this also sets the tapped bean's rootId, which that branch does not
		// otherwise change.
		bean.rootId = prevId;

		// The flag goes into whichever bundle the branch built, and setArguments replaces any
		// arguments the fragment factory set.
		bundle.putBoolean("showstatus", true);
		f.setArguments(bundle);
		FragmentNavigator
				.replaceMainContent(R.id.app_child_layout, f);
	}

	class CategoryHolder {
		public View rootLayout;
		public TextView titleView;
		public DuoImageView iconView;
	}
}
