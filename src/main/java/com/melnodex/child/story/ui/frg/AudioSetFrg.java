/*
 * Lists audio sets for an album bean. Tapping a set opens an AudioBookListFrg for it inside
 * app_child_layout, and the favourite button is handed to ClickActionHelper.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.AudioSetAdapter;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.controller.ClickActionHelper;
import com.melnodex.child.story.ui.util.FragmentNavigator;

public class AudioSetFrg extends DuoHomeListViewFrg {
	
	/**
	 * The options are set directly on fields of the new instance rather than passed as arguments.
	 */
	public static AudioSetFrg createInstance(CommonBean data, boolean showHeader, boolean autoLoad) {
		AudioSetFrg frg = new AudioSetFrg();
		frg.contentBean = data;
		frg.showHeader = showHeader;
		frg.autoLoad = autoLoad;
		return frg;
	}
	
	/**
	 * The default has no header and loads automatically.
	 */
	public static AudioSetFrg createDefault(CommonBean data) {
		return createInstance(data, false, true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fav_btn) {
			ClickActionHelper.toggleFavorite(adapter, v, contentBean, favoriteIds, getHostActivity());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CommonBean bean = adapter.getItem(position);
		if (bean == null) {
			return;
		}
		// The tapped set inherits the parent's source and fromType, so the opened list keeps the
		// same origin.
		if (contentBean != null) {
			bean.source = contentBean.source;
			bean.fromType = contentBean.fromType;
		}
		Fragment fragment = AudioBookListFrg.newInstance(true, bean);
		fragment.setArguments(bean.toBundle());
		FragmentNavigator.addFragment(R.id.app_child_layout, fragment);
	}

	@Override
	protected BaseListAdapter<CommonBean> createAdapter() {
		// The adapter is created once and reused if this is called again.
		if (adapter == null) {
			adapter = new AudioSetAdapter(getHostActivity());
		}
		return adapter;
	}
}
