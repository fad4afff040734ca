package com.melnodex.child.story.ui.view.easyrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Frame around a RecyclerView, used by the list pages. It forwards the usual RecyclerView setup
 * calls and can hide the list for an empty state; the list shows again as soon as its adapter
 * has rows.
 */
public class EasyRecyclerView extends FrameLayout {
    private final RecyclerView recyclerView;
    /**
     * Moves and single-item changes are not watched, since they never change the row count.
     */
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            update();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            update();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            update();
        }
    };

    public EasyRecyclerView(Context context) {
        this(context, null);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        // The observer moves from the old adapter to the new one, so the old adapter's changes can
        // no longer show the list.
        RecyclerView.Adapter<?> old = recyclerView.getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(observer);
        }
        recyclerView.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        // Checked at once, so an adapter that already has rows shows the list right away.
        update();
    }

    public void addItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.addItemDecoration(decoration);
    }

    public void removeItemDecoration(RecyclerView.ItemDecoration decoration) {
        recyclerView.removeItemDecoration(decoration);
    }

    /** The pull-to-refresh listener and state of the picture-book part's lists (LoadableFragment). */
    public void setRefreshListener(androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    private androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener refreshListener;
    private boolean refreshing;

    /** Hides the list, leaving this frame's background (or whatever lies behind it) visible. */
    public void showEmpty() {
        // INVISIBLE rather than GONE, so the list keeps its place in the layout.
        recyclerView.setVisibility(View.INVISIBLE);
    }

    private void update() {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        // This only ever shows the list. An adapter that runs empty does not hide it again; that
        // takes showEmpty.
        if (adapter != null && adapter.getItemCount() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
