/*
 * ArrayList of CommonBean that also carries paging state: whether more pages exist, the current
 * page, a title and an icon id. Both appendList overloads add a page of results and update the
 * has-more flag. One takes the flag from the appended list, the other from the caller. A null
 * argument leaves both the items and the flag unchanged.
 */
package com.melnodex.child.story.data;

import java.util.ArrayList;
import java.util.List;

public class CommonBeanList extends ArrayList<CommonBean> {

	private static final long serialVersionUID = 1L;
	private boolean _hasMore = false;
	private int     _curPage = 0;
	private String _title;
	
	public int IconRid;

	public void appendList(final CommonBeanList beans) {
		if (null == beans)
			return;
		this.addAll(beans);
		// The list appended last decides whether more pages exist.
		_hasMore = beans._hasMore;
	}

	public void appendList(final List<CommonBean> beans, final boolean hasMore) {
		if (null == beans)
			return;
		this.addAll(beans);
		_hasMore = hasMore;
	}

	public boolean HasMore() {
		return _hasMore;
	}

	public int getCurPage() {
		return _curPage;
	}

	public String getTitle() {
		return _title;
	}

	public boolean isEmpty() {
		return this.size() == 0;
	}

	public void setCurPage(final int page) {
		_curPage = page;
	}

	public void setHasMore(final boolean hasMore) {
		_hasMore = hasMore;
	}

	public void setTitle(final String title) {
		this._title = title;
	}
}
