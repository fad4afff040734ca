/*
 * Fragment base that hosts a vertical list in a DuoRecycleView and reports its scrolling to a
 * ScrollCallback. One scroll listener tracks the last visible adapter position and calls loadData
 * once the list stops at its last item. A second listener on DuoRecycleView forwards each movement
 * with the absolute offset from getViewScrollY. Absolute targets from scrollToOffset become
 * relative scrollBy calls. Header count and scroll-over height are only read while the view is
 * built, so setHeaderCount and setScrollOverHeight must come before createContentView2.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.ListItem;
import com.melnodex.child.story.ui.adapter.RecyclerHeaderFooterAdapter;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.frg.ScrollHost;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;

import java.util.List;

public abstract class UserScrollSubFrg extends LoadableFrg implements ScrollHost {

    protected RecyclerHeaderFooterAdapter adapter;
    protected DuoRecycleView recyclerView;
    private ScrollHost.ScrollCallback scrollCallback;
    /**
     * Holds the latest state from onScrollStateChanged, so the load check below only fires on the
     * change to idle.
     */
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Allocated on the first staggered-grid scroll with one slot per span, then reused on every
     * later scroll.
     */
    private int[] lastVisiblePositions;
    /**
     * Written in onScrolled and read in onScrollStateChanged, so the end-of-list check uses the
     * position from the last movement.
     */
    private int lastVisibleItem;
    private List<ListItem> items;
    /**
     * Stays 0 unless setScrollOverHeight runs before the view is created; a value of 0 or less is
     * never passed to the view.
     */
    private int scrollOverHeight;

    protected RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            scrollState = newState;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            // The list needs at least one child and must be idle. With 20 items the check passes
            // once lastVisibleItem is 19 or more, and loadData is called again on every later stop
            // there.
            if (visibleItemCount > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                if (lastVisibleItem >= totalItemCount - 1) {
                    loadData();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager mStaggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                if (lastVisiblePositions == null) {
                    lastVisiblePositions = new int[mStaggeredGridLayoutManager.getSpanCount()];
                }
                mStaggeredGridLayoutManager.findLastVisibleItemPositions(lastVisiblePositions);
                // The largest position over all spans is kept; for spans ending at {17, 19} the
                // value is 19.
                lastVisibleItem = maxOf(lastVisiblePositions);
            } else if (layoutManager instanceof LinearLayoutManager) {
                LinearLayoutManager mlinearLayoutManager = (LinearLayoutManager) layoutManager;
                // Only completely visible rows count, so a last row that is partly cut off does
                // not trigger loading.
                lastVisibleItem = mlinearLayoutManager.findLastCompletelyVisibleItemPosition();
            }
        }

        // Reads positions[0] first, so the array must have at least one element.
        private int maxOf(int[] positions) {
            int max = positions[0];
            for (int value : positions) {
                if (value > max) {
                    max = value;
                }
            }
            return max;
        }

    };

    protected RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        layoutManager.setItemPrefetchEnabled(false);
        return layoutManager;
    }

    @Override
    protected boolean isDataLoaded() {
        return true;
    }

    /**
     * Cleared by the first onScrolled call with dy of 0; until then scrollBy does nothing and that
     * call is not forwarded.
     */
    private boolean firstScrollPending = true;
    protected int pendingScrollY = 0;


    @Override
    public void scrollToOffset(int y) {
        // With no items and either no view or an offset of 0, the target is only stored in
        // pendingScrollY and nothing scrolls.
        if ((recyclerView == null || recyclerView.getViewScrollY() == 0)
                && (items == null || items.isEmpty())) {
            pendingScrollY = y;
            return;
        }
        if (recyclerView != null) {
            if (recyclerView.getViewScrollY() >= y) {
                // For a current offset of 300 and a target of 100, dy is 200 and becomes -200,
                // which scrolls up to 100.
                int dy = recyclerView.getViewScrollY() - y;
                dy = dy * -1;
                recyclerView.scrollBy(0, dy);
            } else {
                // Here the delta is y minus the current offset.
                recyclerView.scrollBy(0, y - recyclerView.getViewScrollY());
            }
        }
    }

    /**
     * Both counts are passed to createAdapter when the view is built, so later changes do not
     * reach an existing adapter.
     */
    protected int headerCount = 0;
    protected int footerCount = 0;

    @Override
    protected View createContentView2(ViewGroup container) {
        View root = getInflater().inflate(R.layout.common_recyclerview_frg, container, false);

        recyclerView = (DuoRecycleView) findView(root, R.id.content_lv);
        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        // The base createAdapter returns null, so a subclass must override it to get a working
        // list.
        adapter = createAdapter(recyclerView, headerCount, footerCount);
        recyclerView.setAdapter(adapter);

        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        if (scrollOverHeight > 0) {
            recyclerView.setScrollOverHeight(scrollOverHeight);
        }
        // Unlike scrollListener, this listener reports the view's absolute offset, which the
        // callback receives along with dx and dy.
        recyclerView.setListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The first scroll event without vertical movement is skipped.
                if(firstScrollPending && dy == 0) {
                    firstScrollPending = false;
                }else {
                    // The call needs both a resumed fragment and a callback that has been set.
                    if(UserScrollSubFrg.this.isResumed() && scrollCallback != null) {
                        scrollCallback.onScroll(UserScrollSubFrg.this, 0, UserScrollSubFrg.this.recyclerView.getViewScrollY(), dx, dy);
                    }
                }
            }
        });

        return root;
    }

    protected RecyclerHeaderFooterAdapter createAdapter(DuoRecycleView recyclerView, int headerCount, int footerCount) {
        return null;
    }

    @Override
    public void scrollBy(int dy) {
        // Calls arriving before the first zero-dy scroll event are dropped, not queued.
        if (!firstScrollPending) {
            if(recyclerView != null) {
                recyclerView.scrollBy(0, dy);
            }
        }
    }


    @Override
    public void setScrollCallback(ScrollCallback callback) {
        scrollCallback = callback;
    }

    @Override
    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    protected void removeScrollListener() {
        // recyclerView is only set in createContentView2, so this must not be called before the
        // view exists.
        recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    public void setScrollOverHeight(int height) {
        this.scrollOverHeight = height;
    }
}
