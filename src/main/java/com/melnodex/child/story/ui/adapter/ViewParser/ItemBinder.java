/*
 * Binds data item D at position index into parser T's views.
 */
package com.melnodex.child.story.ui.adapter.ViewParser;

public interface ItemBinder<T,D> {

    public void bindItem(T parser, D data,int index);
}
