/*
 * Loads successive pages of video items for an infinite-scroll list and hands each page to the
 * MediaManager controller and to registered listeners. A caller first calls start to set the page
 * number, page size, filter bean and whether more pages exist. onScroll then requests the next
 * page when the list nears its end, and dispatchPage advances the page counter after each accepted
 * page. The loading flag keeps at most one request in flight. requestKey and cancelled drop
 * responses that belong to another request or that arrive after clear.
 */
package com.melnodex.child.story.ui.controller;

import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.ObjectPagedParser;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.core.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class PageLoader {
    private static PageLoader instance = null;
    public ArrayList<PageListener> listeners;
    protected boolean loading = false;
    private String requestKey = null;
    private boolean cancelled = false;
	private int position = 0;
	public interface PageListener {
        void onPage(PagedList<CommonBean> list);
    }

    private int page;
    private int pageSize;
    private CommonBean filterBean;
    private boolean hasMore;

    /**
     * Created on first call; every caller shares this one loader and its page state.
     */
    public static PageLoader getInstance() {
        if (instance == null) {
            instance = new PageLoader();
        }
        return instance;
    }

	/**
	 * A response is used only if it has a non-empty list whose current page is at least the
	 * expected page. For example, with page 3 a response for page 3 is dispatched and page becomes
	 * 4; any later delivery of page 3 is then dropped because 3 < 4.
	 */
	private void parseList(JSONObject obj) {
		PagedList<CommonBean> data = null;
		if (obj.has("list")) {
			ObjectPagedParser<CommonBean> rootParser = new ObjectPagedParser<CommonBean>();
			data = rootParser.parseList(obj, "list", CommonBeanParser.getInstance(), null, null);
			if (data != null && data.size() != 0) {
				if (data.getCurPage() >= page) {
					dispatchPage(data);
				}
			}
		}
	}

	private void onResponse(String key, JSONObject obj) {
        if (cancelled) {
            return;
        }
        // When requestKey is set, a response tagged for a different request is ignored; with no
        // key recorded, any tag passes.
        if (!StringUtils.isEmpty(requestKey) && !requestKey.equals(key)) {
            return;
        }
        if (null == obj) {
            return;
        }

        parseList(obj);
    }

    private void request(RequestParams params) {
        // A call made while a request is loading is dropped rather than queued.
        if (loading || null == params)
            return;
        loading = true;
        requestKey = params.getTag();
        // The cache success callback and the remote callback both clear loading and feed
        // onResponse, so one request may deliver twice; the page check in parseList absorbs a
        // repeated page. An error clears loading without producing a response.
        JsonRequestFactory.createJsonObjectRequest().enqueueCacheable(params,
                new NetworkCallbacks.EmptyResultListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                loading = false;
                onResponse(params.getTag(), obj);
            }
        }, true,
                new NetworkCallbacks.RemoteListener<JSONObject>() {
                    @Override
                    public void onRemote(JSONObject obj) {
                        loading = false;
                        onResponse(params.getTag(), obj);
                    }

                    @Override
                    public void onRemoteEmpty() {
                    }
                },
                new NetworkCallbacks.ErrorListener() {
                    @Override
                    public void onError(HttpResult result) {
                        loading = false;
                    }
                });
    }

    public void addListener(PageListener l) {
        if (l != null) {
            if (listeners == null) {
                listeners = new ArrayList<PageListener>();
            }
            // Remove-then-add keeps one entry per listener, however often it is added.
            listeners.remove(l);
            listeners.add(l);
        }
    }

    public void removeListener(PageListener l) {
        if (listeners != null) {
            listeners.remove(l);
        }
    }


    public void loadNextPage() {
        // Uses the page set by start and advanced by dispatchPage. A null filter bean sends table
        // id 0.
        request(ServerApi.getDsVideos(page, pageSize, filterBean == null ? 0 : filterBean.tableId));
    }

	/**
	 * The page is appended to the media controller before listeners run, and page is incremented
	 * only after all listeners have been told.
	 */
	protected void dispatchPage(PagedList<CommonBean> data) {
		MediaManager.getController().appendList(data);
		hasMore = data.HasMore();
		if (null != listeners && listeners.size() > 0)
			for (PageListener l : listeners) {
				l.onPage(data);
			}
		++page;
	}

	public void start(int start, int count, CommonBean outBean, int pos, boolean more) {
		page = start;
		pageSize = count;
		filterBean = outBean;
		position = pos;
		cancelled = false;
		hasMore = more;
	}

	/**
	 * Loads when more pages exist and the position is within the last four items. With count 20,
	 * pos 17 triggers a load (21 > 20) but pos 16 does not (20 is not > 20).
	 */
	public void onScroll(int pos, int count) {
		position = pos;
		if (hasMore) {
			if (pos + 4 > count && !loading) {
				loadNextPage();
			}
		}
	}

    /**
     * Listeners are dropped and cancelled is set, so responses still in flight are ignored until
     * start clears the flag. page and pageSize keep their values.
     */
    public void clear() {
        this.listeners = null;
        loading = false;
        requestKey = null;
        cancelled = true;
	    position = 0;
	    hasMore = false;
    }

	public int getPosition() {
		return position;
	}
}
