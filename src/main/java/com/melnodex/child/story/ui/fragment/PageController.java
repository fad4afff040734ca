/*
 * Declares a page control that reports each page change, with the new and old page, total count
 * and selected index, to a single callback.
 */
package com.melnodex.child.story.ui.fragment;

public interface PageController {
    interface OnPageChangeListener {
        void onPageChanged(PageController ctrl, int newPage, int oldPage, int totalCount, int selectedIndex);
    }

    void setCallback(OnPageChangeListener callback);

    void setCurrentPage(int page);

    void setSelectedIndex(int index);

    void setMode(int count);

    void setOffset(int offset);
}
