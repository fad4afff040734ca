/*
 * Accepts list items whose tableId matches the bean confirmed for deletion; DeleteCallback passes
 * it to songList.delete when that bean's method is 101.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.data.CommonBean;

import com.melnodex.child.story.data.Callbacks.ItemFilter;

class SongIdFilter implements ItemFilter<CommonBean> {
    final DeleteCallback callback;

    SongIdFilter(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean accept(CommonBean entity) {
        return entity.tableId == callback.confirmListener.bean.tableId;
    }
}
