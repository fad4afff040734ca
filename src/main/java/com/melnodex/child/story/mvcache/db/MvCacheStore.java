/*
 * Contract for a store of CommonBean cache entries: counting, cache checks, resolving a local Uri
 * for an entry, and getting, finding and saving entries; init and release come from Lifecycle.
 */
package com.melnodex.child.story.mvcache.db;

import android.net.Uri;

import com.melnodex.child.story.data.CommonBean;

import component.Lifecycle;

import java.util.List;

public interface MvCacheStore extends Lifecycle {
    int count();

    boolean isCached(CommonBean bean, String str);

    Uri getCacheUri(CommonBean bean, String str);

    boolean checkCache(CommonBean bean, String str, String str2);

    List<CommonBean> getAll();

    CommonBean getEntry(CommonBean bean, String str);

    void saveEntry(CommonBean bean, String str);

    CommonBean findEntry(CommonBean bean, String str);
}
