/*
 * Lists locally stored items for the bean's root, or for root -1 when there is no bean, in a
 * two-per-row adapter filled from the database. The list is re-read on every FlaggedBeanEvent.
 * Taps on a row's buttons arrive in onClick, where the view tag carries the row position. The
 * favorite button toggles the favorite state, and the two item views open either a NavListFragment
 * or a CartoonListFragment with an argument bundle built from the item.
 */
package com.melnodex.child.story.ui.fragment;

import com.melnodex.child.story.messagemgr.events.BeanEventFlags;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.DoubleAlbumAdapter;
import com.melnodex.child.story.ui.util.FragmentNavigator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadListFragment extends DuoListFragment {

	protected DoubleAlbumAdapter downloadAdapter = null;
	private boolean showTitle;
	private boolean pagingEnabled;

	/**
	 * Reads the row position from the view's tag as an integer; a missing view or tag gives -1.
	 */
	private int getItemPosition(View v) {
		if (v == null || v.getTag() == null)
			return -1;
		return Integer.parseInt(v.getTag().toString());
	}

	/**
	 * Sets the fields directly on the new instance; the one-argument version hides the title and
	 * enables paging.
	 */
	public static DownloadListFragment newInstance(CommonBean bean, boolean showTitle, boolean pagingEnabled) {
		DownloadListFragment f = new DownloadListFragment();
		f.bean = bean;
		f.showTitle = showTitle;
		f.pagingEnabled = pagingEnabled;
		return f;
	}
	
	public static DownloadListFragment newInstance(CommonBean bean) {
		return newInstance(bean, false, true);
	}
	
	@Override
	protected void onViewInit(View rootView) {
		// Row clicks through the AdapterView are switched off because taps are handled per button
		// in onClick, and the transparent selector hides the press highlight.
		listView.setOnItemClickListener(null);
		Drawable selector = new ColorDrawable(Color.TRANSPARENT);
		listView.setSelector(selector);
		listView.setBackgroundColor(Color.WHITE);
	}

	@Override
	protected BaseListAdapter<CommonBean> createAdapter() {
		// The adapter is built once and seeded from the database; a null or empty result leaves it
		// empty.
		if (downloadAdapter == null) {
			downloadAdapter = new DoubleAlbumAdapter(getHostActivity());
			PagedList<CommonBean> list = DatabaseManager.getInstance().getDataHelper().getRecentByRoot(bean != null ? bean.rootId : -1);
			if (list != null && list.size() > 0)
				downloadAdapter.setItems(list);
		}
		return downloadAdapter;
	}

	@Override
	public void onClick(View v) {
		int position = getItemPosition(v);
		CommonBean item = adapter.getItem(position);
		if (item == null)
			return;

		int id = v.getId();
		if (id == R.id.fav_btn) {
			if (item.isChecked) {
				StoryLocalManager.getInstance().removeFavorite(item);
				ToastUtils2.show(AppEnvironment.getStringRes(R.string.toast_downlaod_delete)+item.title);
				// The favorite log is sent only when there is a bean, as in the navigation branch
				// below.
				if (bean != null)
					AnalysisLogger.sendFavoriteLog(item.tableId, bean.tableId, false, bean.frmPath);
			} else {
				StoryLocalManager.getInstance().addFavoriteDefault(getHostActivity(), item);
				ToastUtils2.show(AppEnvironment.getStringRes(R.string.toast_begin_download) + item.title);
				if (bean != null)
					AnalysisLogger.sendFavoriteLog(item.tableId, bean.tableId, true, bean.frmPath);
			}
			// isChecked is flipped only after the favorite has been toggled, and then only that
			// row is redrawn.
			item.isChecked = !item.isChecked;
			listView.refreshItem(position);
		} else if (id == R.id.item_first || id == R.id.item_sec) {
			Fragment fragment;
			if (item.method == 100)
				fragment = new NavListFragment();
			else
				fragment = new CartoonListFragment();

			// Featured positions open with the CARTOON_HISTORY path, and other rows use the bean's
			// frmPath or CARTOON_DEFAULT; without a bean the rootId passed is 0.
			if (downloadAdapter.isFeaturedPosition(position)) {
				fragment.setArguments(item.buildBundle(CartoonListFragment.CARTOON_HISTORY, bean != null ? bean.rootId : 0));
			} else {
				fragment.setArguments(item.buildBundle(bean == null ? CartoonListFragment.CARTOON_DEFAULT : bean.frmPath, bean != null ? bean.rootId : 0));
			}
			FragmentNavigator.showMainFragment(fragment, "");
		}
	}

	// 接收下载事件
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDownUpdate(BeanEventFlags.FlaggedBeanEvent ev) {
		// The whole recent list is queried again for every event, whatever the event carries.
		PagedList<CommonBean> list = DatabaseManager.getInstance().getDataHelper().getRecentByRoot(bean != null ? bean.rootId : -1);
		downloadAdapter.setFeaturedItems(list, listView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public String getTitle() {
		// With showTitle false the title is empty even when a bean exists.
		if (!showTitle)
			return "";
		return bean != null ? bean.title : "";
	}

	@Override
	protected boolean isPreloadEnabled() {
		return pagingEnabled;
	}

}
