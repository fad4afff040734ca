/*
 * Shows a paged game list parsed by a NestedListPagedParser, prepending each parsed page to the
 * total list the same way StudyHomeFragment does. With a bean it requests that bean's games by
 * tableId, and without one it requests games by type.
 */
package com.melnodex.child.story.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.NestedListPagedParser;
import com.melnodex.child.story.data.parser.PagedParser;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.GameListAdapter;

public class StudyListFragment extends DuoListFragment implements View.OnClickListener{

	private static final String TAG3 = "StudyListFrg";

	private PagedParser<CommonBean> parser3;

	@Override
	protected void onBeforeApply(PagedList<CommonBean> srcList, PagedList<CommonBean> parsedData, PagedList<CommonBean> totalList) {
		// Prepends the new page and clears it; totalList [a] with parsed [b, c] becomes [b, c, a].
		if (parsedData == null || totalList == null)
			return;
		totalList.addAll(0, parsedData);
		parsedData.clear();
	}

	@Override
	protected BaseListAdapter<CommonBean> createAdapter() {
		if(adapter == null){
			adapter = new GameListAdapter(getHostActivity());
		}
		return adapter;
	}

	@Override
	protected PagedParser<CommonBean> getParser() {
		if (parser3 == null) {
			parser3 = new NestedListPagedParser<>();
		}
		return parser3;
	}
	
	@Override
	protected boolean isPreloadEnabled() {
		return false;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CommonBean cb = adapter.getItem(position);
	}

	@Override
	public RequestParams createRequest(boolean isRefresh) {
		// Like StudyHomeFragment, it ignores isRefresh and always uses the current pageIndex.
		if(bean != null)
			return ServerApi.getGames(bean.tableId, pageIndex, pageSize);
		else
			return ServerApi.getGamesByType(pageIndex, pageSize);
	}

	@Override
	protected String getTitle() {
		// Without a bean, the fixed title is used.
		return bean == null ? "宝宝学" : bean.title;
	}
}
