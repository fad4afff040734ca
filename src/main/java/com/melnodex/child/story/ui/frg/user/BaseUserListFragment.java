/*
 * Base for paged user lists shown in a RecyclerView: subclasses supply the layout manager,
 * adapter, resetData and request, and createContentView wires them together. setSourceId points
 * the list at another id by resetting and reloading, and a scroll listener asks for the next page
 * when scrolling stops at the end while hasMore is true.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.adapter.HeaderFooterAdapter;
import com.melnodex.child.story.ui.fragment.BaseLoadableFragment;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;

public abstract class BaseUserListFragment extends BaseLoadableFragment {
    protected DuoRecycleView recyclerView;
    protected HeaderFooterAdapter<CommonBean> adapter;
    protected long sourceId;
    /**
     * Gates scroll-triggered paging; subclasses clear it on the last page and set it again in
     * resetData.
     */
    public boolean hasMore = true;

    public void setSourceId(long userId) {
        // Also reloads the same id while the adapter is missing or holds no items, so a repeated
        // call can retry an empty list.
        if (this.sourceId != userId || null == adapter || adapter.isEmpty()) {
            this.sourceId = userId;
            resetData();
            reloadData();
        }
    }

    @Override
    protected View createContentView(ViewGroup viewGroup) {
        View v = getInflater().inflate(R.layout.common_recyclerview_frg, viewGroup, false);
        recyclerView = (DuoRecycleView) findView(v, R.id.content_lv);
        // The layout manager is set before createAdapter runs, and recyclerView is already
        // assigned, so createAdapter may use it.
        recyclerView.setLayoutManager(createLayoutManager());
        adapter = createAdapter(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int[] lastPositions;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // A child count of 0 means nothing is laid out yet, so no page is requested;
                // flastPosition is the last adapter position, e.g. 19 for 20 items.
                int itemCount = BaseUserListFragment.this.recyclerView.getLayoutManager().getChildCount();
                int flastPosition = BaseUserListFragment.this.recyclerView.getLayoutManager().getItemCount() - 1;
                // idle state is 0
                if (itemCount > 0 && newState == 0 && findLastVisiblePosition() >= flastPosition) {
                    // e.g. with 20 items, scrolling stops with position 19 as the last visible
                    // one, 19 >= 19, so the next page loads.
                    if (hasMore) {
                        loadData();
                    }
                }
            }

            private int findLastVisiblePosition() {
                int findLastVisibleItemPosition = 0;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                    if (lastPositions == null)
                        lastPositions = new int[staggeredGridLayoutManager.getSpanCount()];
                    staggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                    // Each span of a staggered grid has its own last position; the largest, e.g.
                    // 17 of {15, 17, 16}, stands for the end of the list.
                    findLastVisibleItemPosition = maxOf(lastPositions);
                } else if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    // Only a fully shown last item counts, so a half-visible final row does not
                    // trigger loading.
                    findLastVisibleItemPosition = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                }
                return findLastVisibleItemPosition;
            }

            private int maxOf(int[] positions) {
                int result = positions[0];
                for (int pos : positions) {
                    if (pos > result) {
                        result = pos;
                    }
                }
                return result;
            }
        });
        return v;
    }

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getHostActivity());
    }

    public abstract void resetData();

    protected abstract HeaderFooterAdapter createAdapter(DuoRecycleView recycleView);

    @Override
    protected boolean isCurrentVisible() {
        return false;
    }

    @Override
    protected boolean isPreloadEnabled() {
        return true;
    }
}
