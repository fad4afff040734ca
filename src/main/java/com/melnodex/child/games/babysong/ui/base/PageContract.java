/*
 * Pairs a page loader, which fetches a category page by id, with a view that receives the result
 * or the failing page.
 */
package com.melnodex.child.games.babysong.ui.base;

import org.json.JSONObject;

public class PageContract {

    public interface PageView extends BaseView {
        void onLoadSuccess(JSONObject json, boolean refresh);

        void onLoadError(int page, boolean refresh);
    }

    public interface PageLoader {
        void loadPage(int catId, boolean refresh);
    }
}
