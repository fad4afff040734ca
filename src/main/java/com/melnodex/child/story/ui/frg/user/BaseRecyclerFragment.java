/*
 * Hosts a DuoRecycleView list behind the PageController interface, so an outer container can read
 * its scroll offset, drive its vertical scroll and set header padding. createContentView builds
 * the view, the adapter and two scroll listeners. One listener reports each scroll to the
 * registered OnPageChangeListener. The other tracks the last visible item and calls loadData when
 * scrolling stops at the end. Values given through setCurrentPage and setOffset are read only
 * while the content view is built, so they must be set before that.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.CommonBeanList;
import com.melnodex.child.story.ui.adapter.HeaderFooterAdapter;
import com.melnodex.child.story.ui.fragment.BaseLoadableFragment;
import com.melnodex.child.story.ui.fragment.PageController;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;

import java.util.List;

public abstract class BaseRecyclerFragment extends BaseLoadableFragment implements PageController {
    protected DuoRecycleView recyclerView;
    protected HeaderFooterAdapter<CommonBean> adapter;
    /**
     * Last visible adapter position, updated on every scroll by scrollListener and read when the
     * scroll state changes; it starts at 0.
     */
    private int lastVisiblePosition;
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Per-span buffer for staggered layouts, allocated on the first scroll with one slot per span
     * and reused afterwards.
     */
    private int[] lastPositions;
    private List<CommonBeanList> dataList;
    /**
     * Overscroll height handed to the view; 0 or less leaves the view's own setting untouched.
     */
    private int scrollOverHeight;
    private PageController.OnPageChangeListener scrollCallback;
    protected int pendingScrollY = 0;


    protected RecyclerView.LayoutManager createLayoutManager() {
        // Prefetch is turned off on the default linear manager; a subclass may return a
        // StaggeredGridLayoutManager instead, which scrollListener also handles.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        layoutManager.setItemPrefetchEnabled(false);
        return layoutManager;
    }


    /**
     * Treats position as an absolute vertical offset and scrolls by its difference from the
     * current offset.
     */
    @Override
    public void setSelectedIndex(int position) {
        // When the view is missing or still at the top and no data is held, the offset is only
        // recorded in pendingScrollY.
        if ((recyclerView == null || recyclerView.getViewScrollY() == 0) && (dataList == null || dataList.isEmpty())) {
            pendingScrollY = position;
            return;
        }

        if (recyclerView != null) {
            if (recyclerView.getViewScrollY() >= position) {
                // Negated distance, so the view scrolls up: at offset 300 with target 100, delta
                // is -200.
                int delta = (recyclerView.getViewScrollY() - position)* -1;
                recyclerView.scrollBy(0, delta);
            } else {
                // Below the target, the scroll is by the remaining difference.
                recyclerView.scrollBy(0, position - recyclerView.getViewScrollY());
            }
        }
    }

    @Override
    public void setMode(int mode) {
        // Scrolls by mode pixels only once the view exists and the first zero-delta scroll event
        // has cleared firstLoad.
        if (!firstLoad && recyclerView != null) {
            recyclerView.scrollBy(0, mode);
        }
    }


    @Override
    protected boolean isPreloadEnabled() {
        return true;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View root = getInflater().inflate(R.layout.common_recyclerview_frg, container, false);
        recyclerView = (DuoRecycleView) findView(root, R.id.content_lv);
        RecyclerView.LayoutManager layoutManager = createLayoutManager();
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is created after the layout manager is set and receives paddingTop and
        // paddingBottom as header and footer heights.
        adapter = createAdapter(recyclerView, paddingTop, paddingBottom);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(scrollListener);
        if (scrollOverHeight > 0) {
            recyclerView.setScrollOverHeight(scrollOverHeight);
        }
        recyclerView.setListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // ignore the first scroll event with dy = 0
                if (firstLoad && dy == 0) {
                    firstLoad = false;
                    return;
                }
                if (isResumed() && scrollCallback != null) {
                    // Relays only while the fragment is resumed, reporting the view's current
                    // scroll Y with the page index fixed at 0.
                    scrollCallback.onPageChanged(BaseRecyclerFragment.this, 0, BaseRecyclerFragment.this.recyclerView.getViewScrollY(), dx, dy);
                }
            }
        });
        return root;
    }


    @Override
    public void setCallback(OnPageChangeListener callback) {
        scrollCallback = callback;
    }

    protected HeaderFooterAdapter createAdapter(DuoRecycleView recyclerView, int headerHeight, int footHight) {
        return null;
    }

    @Override
    public void setCurrentPage(int pager) {
        this.paddingTop = pager;
    }

    protected void removeScrollListener() {
        // Stops load-more triggering; recyclerView must already exist, so this belongs after
        // createContentView.
        recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    public void setOffset(int scrollOverHeight) {
        this.scrollOverHeight = scrollOverHeight;
    }

    protected int paddingTop = 0;
    protected int paddingBottom = 0;

    // 停止滚动且接近末尾时加载更多
    protected RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            scrollState = newState;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // childCount here is the number of attached child views and itemCount the adapter
            // size; a load needs at least one attached child.
            int totalItemCount = layoutManager.getChildCount();
            int lastVisibleItemPosition = layoutManager.getItemCount();
            // Loads when the scroll comes to rest on the final item: with 20 items, a
            // lastVisiblePosition of 19 satisfies 19 >= 19.
            if (totalItemCount > 0 && scrollState == RecyclerView.SCROLL_STATE_IDLE
                    && lastVisiblePosition >= lastVisibleItemPosition - 1) {
               loadData();
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

            // 通过LayoutManager找到当前显示的最后的item的position
            if (layoutManager instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                if (lastPositions == null) {
                    lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                }
                staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                lastVisiblePosition = maxValue(lastPositions);
            } else if (layoutManager instanceof LinearLayoutManager) {
                // Only completely visible items count, so the final item must be fully on screen
                // before a load starts; with none fully visible the value is -1.
                lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            }
        }

        private int maxValue(int[] result) {
            // Expects at least one span and returns the largest last-visible position, so spans
            // reporting {7, 9} give 9.
            int max = result[0];
            for (int value : result) {
                if (value > max) {
                    max = value;
                }
            }
            return max;
        }
    };

    /**
     * Cleared by the first zero-delta scroll event; until then setMode does nothing and that event
     * is not relayed.
     */
    private boolean firstLoad = true;
}
