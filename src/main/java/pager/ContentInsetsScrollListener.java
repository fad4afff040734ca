package pager;

/**
 * Insets are read on each call, so they may change during scrolling.
 */
public interface ContentInsetsScrollListener extends ScrollListener {
    /**
     * Get current content left inset.
     */
    int getContentLeft();

    /**
     * Get current content top inset.
     */
    int getContentTop();

    /**
     * Get current content right inset.
     */
    int getContentRight();

    /**
     * Get current content bottom inset.
     */
    int getContentBottom();
}
