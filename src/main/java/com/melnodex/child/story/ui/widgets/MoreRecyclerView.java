/*
 * Triggers paged loading for a list. When scrolling comes to rest under a LinearLayoutManager and
 * the last item is fully visible, it asks the callback whether more can load and, if so, calls
 * onLoadMore. setupFooter stores the callback and, given both an activity and an adapter, gives
 * the adapter a footer view. Until a callback is set, scroll state changes are ignored.
 */
package com.melnodex.child.story.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.adapter.LoadMoreAdapter;

public class MoreRecyclerView extends RecyclerView {
    public interface LoadMoreCallback {
        void onLoadMore();
        boolean canLoadMore();
    }

    private LoadMoreCallback loadMoreCallback;
    public MoreRecyclerView(@NonNull Context context) {
        super(context);
        initScrollListener();
    }

    public MoreRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public MoreRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrollListener();
    }

    public void setupFooter(LoadMoreCallback cb, Activity activity, LoadMoreAdapter adapter) {
        this.loadMoreCallback = cb;
        if (activity != null && adapter != null) {
            // Inflating with this as parent and attachToRoot false gives the footer layout params
            // without adding it as a child. The adapter decides where the footer shows.
            View footerView =  LayoutInflater.from(activity).inflate(R.layout.list_more_data, this, false);
            adapter.setFooterView(footerView);
        }
    }

    private void initScrollListener(){
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (loadMoreCallback == null) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LayoutManager layoutManager = getLayoutManager();
                    // GridLayoutManager extends LinearLayoutManager, so grids also pass this
                    // check. Other layout managers never trigger loading.
                    if (layoutManager instanceof LinearLayoutManager) {
                        int count = layoutManager.getChildCount();
                        int totalCount = layoutManager.getItemCount();
                        // With no laid-out children, nothing is checked.
                        if (count > 0) {
                            int state = newState;
                            int lastPos = -1;
                            if (state == RecyclerView.SCROLL_STATE_IDLE) {
                                lastPos = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
                                // With 20 items, the last fully visible position must be 19. A
                                // position of -1, meaning no item is fully visible, never
                                // triggers: count above 0 implies totalCount is at least 1.
                                boolean loadMore = lastPos >= totalCount - 1 && loadMoreCallback.canLoadMore();
                                if (loadMore) {
                                    loadMoreCallback.onLoadMore();
                                }
                            }
                        }
                    }
                }

            }
        });
    }
}
