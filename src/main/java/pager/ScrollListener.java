/*
 * Receives a page's scroll lifecycle: start and end positions, page transitions with offset,
 * continuous updates.
 */
package pager;

public interface ScrollListener {
    void onScrollStart(int scrollX, int scrollY);

    void onPositionChanged(int pageFrom, int pageTo, float offset, boolean isLongPage);

    void onScrollEnd(int scrollX, int scrollY);

    void onScrollChanged(int scrollX, int scrollY, float offset, boolean isLongPage);
}
