/*
 * Predicate that matches items by id against callback.clickListener.bean, the bean whose delete
 * click produced the DeleteCallback passed in at construction.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.data.CommonBean;

import callback.Predicate;

/**
 * 删除音频指定
 */
class DeleteSongFilter implements Predicate<CommonBean> {
    final DeleteCallback callback;

    DeleteSongFilter(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean matches(CommonBean item) {
        return item.id == callback.clickListener.bean.id;
    }
}
