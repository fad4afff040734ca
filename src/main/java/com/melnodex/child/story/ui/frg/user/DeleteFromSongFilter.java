/*
 * Item filter for a successful delete, passed to albumList when the method is 101: accepts beans
 * whose tableId matches the confirm listener's bean.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.data.CommonBean;

import com.melnodex.child.story.data.Callbacks.ItemFilter;

/**
 * 删除过滤
 */

class DeleteFromSongFilter implements ItemFilter<CommonBean> {
    final DeleteResultCallback callback;

    DeleteFromSongFilter(DeleteResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean accept(CommonBean bean) {
        return bean.tableId == callback.confirmListener.bean.tableId;
    }
}
