/*
 * Base class for user-profile list fragments that show a RecyclerView and page in more data when
 * the user reaches the end. Subclasses supply the adapter and reloadData. This class builds the
 * list view and attaches the adapter. It calls loadData when scrolling stops with the last item on
 * screen while canLoadMore is true. setUserId resets and refetches only when the id changes or the
 * list is empty.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.adapter.RecyclerHeaderFooterAdapter;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.widgets.DuoRecycleView;

public abstract class SimpleBaseUserFrg extends LoadableFrg {

    protected RecyclerHeaderFooterAdapter adapter;
    protected long userId;
    protected DuoRecycleView recyclerView;
    /**
     * Subclasses clear this when the server reports no more pages; while it is false, reaching the
     * end of the list does not call loadData.
     */
    public boolean canLoadMore = true;

    protected abstract RecyclerHeaderFooterAdapter createAdapter(DuoRecycleView listView);

    public abstract void reloadData();

    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getHostActivity());
    }

    public void setUserId(long userId) {
        // Setting the same id again does nothing only when the list already has content; an empty
        // list is reloaded even for the same id.
        if (this.userId == userId && adapter != null && !adapter.isEmpty()) {
            return;
        }
        this.userId = userId;
        reloadData();
        loadRemote();
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        View view = getInflater().inflate(R.layout.common_recyclerview_frg, container, false);
        recyclerView = (DuoRecycleView) findView(view, R.id.content_lv);
        recyclerView.setLayoutManager(createLayoutManager());
        adapter = createAdapter(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            int[] spanLastPositions;

            // Staggered grids report one last position per span, so the end of the list is the
            // largest of them.
            int findMaxPosition(int[] positions) {
                int maxPos = positions[0];
                for (int i : positions) {
                    if (i > maxPos) {
                        maxPos = i;
                    }
                }
                return maxPos;
            }

            int findLastVisiblePosition() {
                int maxPosition = 0;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof StaggeredGridLayoutManager) {
                    StaggeredGridLayoutManager gridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
                    // The array is sized from the span count once and reused on later scrolls.
                    if (spanLastPositions == null) {
                        spanLastPositions = new int[gridLayoutManager.getSpanCount()];
                    }
                    gridLayoutManager.findLastVisibleItemPositions(spanLastPositions);
                    maxPosition = findMaxPosition(spanLastPositions);
                } else if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                    // Uses the last fully visible row, so a partly shown final row does not
                    // trigger paging; when no row is fully visible this returns -1, which never
                    // reaches lastIndex.
                    maxPosition = linearManager.findLastCompletelyVisibleItemPosition();
                }
                return maxPosition;
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int itemCount = SimpleBaseUserFrg.this.recyclerView.getLayoutManager().getChildCount();
                int total = SimpleBaseUserFrg.this.recyclerView.getLayoutManager().getItemCount();
                // Checked only when scrolling settles and child views exist. With 20 items,
                // lastIndex is 19, so spans reporting 18 and 19 yield 19 and trigger a load.
                if (itemCount> 0 && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastPosition = findLastVisiblePosition();
                    int lastIndex = total -1;
                    if (lastPosition >= lastIndex) {

                        //滚动到了最后
                        if (canLoadMore) {
                            loadData();
                        }
                    }
                }
            }
        });
        return view;
    }

    @Override
    protected boolean isDataLoaded() {
        return true;
    }

    @Override
    protected boolean canLazyLoad() {
        return false;
    }
}
