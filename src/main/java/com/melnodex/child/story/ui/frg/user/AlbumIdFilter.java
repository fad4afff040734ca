/*
 * Accepts list items whose tableId matches the bean confirmed for deletion; DeleteCallback passes
 * it to albumList.delete when that bean's method is not 101.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.data.CommonBean;

import com.melnodex.child.story.data.Callbacks.ItemFilter;

class AlbumIdFilter implements ItemFilter<CommonBean> {
    final DeleteCallback callback;

    AlbumIdFilter(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean accept(CommonBean entity) {
        return entity.tableId == callback.confirmListener.bean.tableId;
    }
}
