package com.melnodex.child.story.ui.frg;

/**
 * A scrolling page inside a user's home page (UserScrollSubFrg): the home page moves it to an
 * offset or by a step, tells it the header count and how far it may scroll over the header, and
 * is told each scroll step through the ScrollCallback.
 */
public interface ScrollHost {

    interface ScrollCallback {
        /**
         * @param host    the page that scrolled
         * @param page    the page's index in the home page (0 for a single list)
         * @param scrollY the list's vertical scroll offset after the step
         */
        void onScroll(ScrollHost host, int page, int scrollY, int dx, int dy);
    }

    void scrollToOffset(int y);

    void scrollBy(int dy);

    void setScrollCallback(ScrollCallback callback);

    void setHeaderCount(int headerCount);

    void setScrollOverHeight(int height);
}
