package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.data.CommonBean;

import com.melnodex.child.story.data.Callbacks.ItemFilter;

/**
 * 删除专辑指定
 */
class DeleteAlbumFilter implements ItemFilter<CommonBean> {
    /**
     * Matches every album with the deleted item's id.
     */
    final DeleteCallback callback;

    DeleteAlbumFilter(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean accept(CommonBean item) {
        return item.tableId == callback.clickListener.bean.id;
    }
}
