package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * List that asks for the next page when it is scrolled to its last row. The owner answers each
 * page with {@link #setHasMore}; until then no further page is asked for. While more pages are
 * expected a small progress footer shows at the end of the list.
 */
public class PullAndLoadListView extends DuoListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Null until set; with no listener the list never asks for a page.
     */
    private OnLoadMoreListener loadMoreListener;
    private boolean hasMore;
    /**
     * True from a request until setHasMore is called, so the last row staying on screen does not
     * ask again.
     */
    private boolean loading;
    private FrameLayout footer;
    private ProgressBar footerProgress;

    public PullAndLoadListView(Context context) {
        super(context);
        initFooter(context);
    }

    public PullAndLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }

    public PullAndLoadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooter(context);
    }

    private void initFooter(Context context) {
        footer = new FrameLayout(context);
        footerProgress = new ProgressBar(context);
        // 32dp in pixels, truncated: at density 2.0 the spinner is 64px, with 16px margins above
        // and below.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.CENTER);
        lp.topMargin = lp.bottomMargin = size / 4;
        footer.addView(footerProgress, lp);
        footer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Hidden until the owner reports more pages with setHasMore(true).
        footerProgress.setVisibility(GONE);
        // Not selectable, so the spinner row never acts as an item; it is counted by
        // getFooterViewsCount.
        addFooterView(footer, null, false);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Ends the page load in progress, if any, and says whether another page exists. With false
     * the list stops asking for pages.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        loading = false;
        footerProgress.setVisibility(hasMore ? VISIBLE : GONE);
    }

    /** Whether the list may be dragged past its ends (the over-scroll effect). */
    public void setRefreshable(boolean refreshable) {
        setOverScrollMode(refreshable ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
    }

    /**
     * Asks at most once per page, since loading stays true until setHasMore. The count check needs
     * a row besides headers and footers, so a list holding only its footer asks for nothing.
     */
    @Override
    protected void onListScrolled(int first, int visibleCount, int totalCount) {
        // The footer is the last row, so reaching it means the last item is on screen.
        if (hasMore && !loading && loadMoreListener != null && totalCount > getHeaderViewsCount() + getFooterViewsCount()
                && first + visibleCount >= totalCount) {
            // Set before the call, so a scroll callback raised while the listener runs cannot ask
            // again.
            loading = true;
            loadMoreListener.onLoadMore();
        }
    }
}
