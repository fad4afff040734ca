package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps track of how far its content is scrolled, in pixels, and reports it to an
 * {@link OnScrollChangedListener}. It takes the ListView's scroll-listener slot for itself; a
 * listener passed to {@link #setOnScrollListener} still gets every scroll callback.
 */
public class DuoListView extends ListView {

    /** Told whenever the first visible row or the pixel offset changes. */
    public interface OnScrollChangedListener {
        void onScrollChanged(DuoListView listView, int firstVisibleItem, int y, int oldFirstVisibleItem, int oldY);
    }

    /** First visible row, as last reported by the list. */
    protected int firstVisibleItem;
    /**
     * How far the content is scrolled up from its resting place, in px: 0 at the top, positive
     * once scrolled. Rows above the first visible one are counted at its height.
     */
    protected int offsetY;

    /**
     * The caller's listener, kept apart because the list's own slot holds the internal one.
     */
    private OnScrollListener extScrollListener;
    private OnScrollChangedListener scrollChangedListener;

    public DuoListView(Context context) {
        super(context);
        init();
    }

    public DuoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DuoListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // super is used because the override below only stores the caller's listener.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (extScrollListener != null) {
                    extScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
                int oldFirst = firstVisibleItem;
                int oldOffset = offsetY;
                firstVisibleItem = first;
                View top = getChildAt(0);
                // With no rows on screen, the previous offset is kept.
                if (top != null) {
                    // Assumes every row above has the height of the first visible one. For
                    // example, first 3, height 100 and top -40 give 3*100 + 0 - (-40) = 340.
                    offsetY = first * top.getHeight() + getPaddingTop() - top.getTop();
                }
                // Only reported when the row or the offset really changed.
                if (scrollChangedListener != null && (oldFirst != firstVisibleItem || oldOffset != offsetY)) {
                    scrollChangedListener.onScrollChanged(DuoListView.this, firstVisibleItem, offsetY, oldFirst, oldOffset);
                }
                // The caller's listener runs after the fields are updated, so it reads the new
                // values.
                if (extScrollListener != null) {
                    extScrollListener.onScroll(view, first, visibleCount, totalCount);
                }
                onListScrolled(first, visibleCount, totalCount);
            }
        });
    }

    /** Called after every scroll callback; subclasses watch the position here. */
    protected void onListScrolled(int first, int visibleCount, int totalCount) {
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Leaves the internal listener in place; null removes only the caller's.
        extScrollListener = l;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener l) {
        scrollChangedListener = l;
    }

    /**
     * Rebinds the row of the adapter item at {@code position} (headers not counted) if it is on
     * screen, without redrawing the rest of the list.
     */
    public void refreshItem(int position) {
        ListAdapter adapter = getAdapter();
        if (adapter == null || position < 0) {
            return;
        }
        // When headers exist, getAdapter returns the header-wrapping adapter, whose positions
        // count headers, so listPosition is what it is given.
        int listPosition = position + getHeaderViewsCount();
        int index = listPosition - getFirstVisiblePosition();
        if (index >= 0 && index < getChildCount() && listPosition < adapter.getCount()) {
            // The returned view is not used, so this works only for adapters that rebind the view
            // they are passed.
            adapter.getView(listPosition, getChildAt(index), this);
        }
    }
}
