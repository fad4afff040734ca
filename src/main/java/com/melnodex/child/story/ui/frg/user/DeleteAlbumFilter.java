/*
 * Predicate that matches any item whose id equals the id of the bean stored in
 * callback.clickListener, which is the item whose delete click created that callback.
 */
package com.melnodex.child.story.ui.frg.user;

import com.melnodex.child.story.data.CommonBean;

import callback.Predicate;

/**
 * 删除专辑指定
 */
class DeleteAlbumFilter implements Predicate<CommonBean> {
    final DeleteCallback callback;

    DeleteAlbumFilter(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean matches(CommonBean item) {
        return item.id == callback.clickListener.bean.id;
    }
}
