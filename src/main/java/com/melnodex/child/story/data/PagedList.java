/*
 * Generic ArrayList that carries paging state (a has-more flag, the current page and a title)
 * beside its items. A caller can append pages and ask whether to fetch more.
 */
package com.melnodex.child.story.data;

import java.util.ArrayList;

import com.melnodex.child.story.data.Callbacks.ItemFilter;

public class PagedList<T> extends ArrayList<T> {

	private static final long serialVersionUID = 1L;
	private boolean _hasMore = false;
	private int     _curPage = 0;
	private String _title;
	
	public void appendList(final PagedList<T> beans) {
		if (null == beans)
			return;
		this.addAll(beans);
		_hasMore = beans._hasMore;
	}

	/**
	 * Removes every element the filter accepts. i only advances when nothing was removed, because
	 * remove shifts the next element into slot i. A null filter removes nothing.
	 */
	public void delete(ItemFilter<T> filter) {
		if (size() == 0) {
			return;
		}
		int i = 0;
		while (i < size()) {
			T bean = get(i);
			if (null != filter && filter.accept(bean)) {
				remove(i);
				continue;
			}

			i++;
		}
	}

	/**
	 * Clears the items and returns every paging field to its initial value.
	 */
	public void reset() {
		clear();
		setHasMore(false);
		setCurPage(0);
		setTitle(null);
	}
	
	public void appendList(final PagedList<T> beans, final boolean hasMore) {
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
