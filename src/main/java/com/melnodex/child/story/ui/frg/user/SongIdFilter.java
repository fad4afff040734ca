package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.data.CommonBean;

import callback.ItemFilter;

/**
 * Same tableId match as AlbumIdFilter; used on songList when the method is 101.
 */
class SongIdFilter implements ItemFilter<CommonBean> {
    final DeleteCallback callback;

    SongIdFilter(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean matches(CommonBean entity) {
        return entity.tableId == callback.confirmListener.bean.tableId;
    }
}
