/*
 * Shows a paged game list fetched with getGamesByType and parsed by a NestedListPagedParser.
 * onBeforeApply moves each parsed page to the front of the total list and empties it. A
 * "showpadding" argument adds top padding of one navigation panel's height and starts a reload. A
 * skin event received over EventBus decides whether the status bar is translucent.
 */
package com.melnodex.child.story.ui.fragment;

import com.melnodex.child.story.messagemgr.events.DataEvents;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.ThemeConfig;
import com.melnodex.child.story.data.parser.NestedListPagedParser;
import com.melnodex.child.story.data.parser.PagedParser;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.GameListAdapter;
import com.melnodex.child.story.ui.controller.ContentActions;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Study home list. Its bean is always replaced in onCreate, so the bean passed to newInstance does not
 * survive.
 */
public class StudyHomeFragment extends DuoListFragment implements View.OnClickListener{

	private static final String TAG2 = "StudyHomeFrg";

	/**
	 * Stays null until a DataItemEvent arrives; until then isStatusBarTranslucent uses the base
	 * class's answer.
	 */
	private ThemeConfig skinData;
	private PagedParser<CommonBean> parser2;
	private boolean showPadding = false;

	private View createLinkView(ViewGroup parent){
		View v = getInflater().inflate(R.layout.baby_study_link_view, parent, false);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		return v;
	}

	public static StudyHomeFragment newInstance(CommonBean bean) {
		StudyHomeFragment f = new StudyHomeFragment();
		f.bean = bean;
		return f;
	}

	@Override
	protected void onViewInit(View rootView) {
		if(showPadding){
			rootView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.navigation_panel_height), 0, 0);
			// The reload only happens in this padded mode.
			onReload();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if(bundle != null){
			// A missing "showpadding" key reads as false.
			showPadding = bundle.getBoolean("showpadding");
		}
		bean = new CommonBean();
		bean.frmPath = CartoonListFragment.CARTOON_DEFAULT;
		bean.rootId = 25;
	}

	@Override
	protected void onBeforeApply(PagedList<CommonBean> srcList, PagedList<CommonBean> parsedData, PagedList<CommonBean> totalList) {
		// Prepends the new page and empties it; totalList [a, b] and parsed [c, d] become [c, d,
		// a, b] and an empty parsedData.
		if (parsedData == null || totalList == null)
			return;
		totalList.addAll(0, parsedData);
		parsedData.clear();
	}

	@Override
	protected BaseListAdapter<CommonBean> createAdapter() {
		// Reuses the same adapter if one was already created.
		if(adapter == null){
			adapter = new GameListAdapter(getHostActivity());
		}
		return adapter;
	}

	@Override
	protected PagedParser<CommonBean> getParser() {
		if (parser2 == null) {
			parser2 = new NestedListPagedParser<>();
		}
		return parser2;
	}

	@Override
	protected boolean isStatusBarTranslucent() {
		return skinData == null ? super.isStatusBarTranslucent()
				: skinData.isLightTheme();
	}

	@Override
	protected boolean isPreloadEnabled() {
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.fav_btn){
			// Only the favorite button is handled here; the toggle itself is done in
			// ContentActions.
			ContentActions.onDownloadToggleClick(adapter, v, bean, listView, getHostActivity());
		}
	}

	@Override
	protected void initHeaderBanner() {
		super.initHeaderBanner();
	}

	@Override
	protected boolean shouldShowTopShadow() {
		return true;
	}

	@Override
	protected boolean shouldShowBottomShadow() {
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CommonBean cb = adapter.getItem(position);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMsg_Skin_Ready(DataEvents.DataItemEvent ev) {
		skinData = ev.getItem();
	}

	@Override
	public RequestParams createRequest(boolean isRefresh) {
		// Ignores isRefresh and the bean, so a refresh still requests the current pageIndex.
		return ServerApi.getGamesByType(pageIndex, BaseLoadableFragment.pageSize);
	}
}
