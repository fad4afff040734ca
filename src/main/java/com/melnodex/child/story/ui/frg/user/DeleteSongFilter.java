package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.data.CommonBean;

import com.melnodex.child.story.data.Callbacks.ItemFilter;

/**
 * 删除音频指定
 */
class DeleteSongFilter implements ItemFilter<CommonBean> {
    /**
     * Matches every song with the deleted item's id.
     */
    final DeleteCallback callback;

    DeleteSongFilter(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean accept(CommonBean item) {
        return item.tableId == callback.clickListener.bean.id;
    }
}
