/*
 * A RecyclerView with a simulated pull-down at the top and a load-more trigger near the bottom.
 * The pull draws nothing itself. Its distance is kept in viewScrollY, which is negative while
 * pulled, and the client listener set through setListener reads it through getViewScrollY to draw
 * its own effect. Scroll callbacks add each dy to the same counter, so it also follows the
 * scrolled content. On every scroll callback, load-more is checked against the layout manager once
 * setHasMore(true) and a load-more listener are in place.
 */
package com.melnodex.child.story.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melnodex.ui.widget.PullAndLoadListView;

public class UserHomeRecycleView extends RecyclerView {
    private static final int DRAG_RATIO = 4;
    /**
     * Called when the last item comes into view; it reuses the list view's load-more interface.
     */
    private com.melnodex.ui.widget.PullAndLoadListView.OnLoadMoreListener loadMoreListener;
    /**
     * While true, the load-more checks in the scroll listener stop; showFooter and setHasMore
     * clear it.
     */
    private boolean loading = false;
    private boolean hasMore = false;
    public static int LIST_STATE_MORE = 1;
    public static int LIST_STATE_LOADING = 2;
    public static int LIST_STATE_NO_MORE = 3;
    private View loadingView;
    /**
     * Sum of scroll deltas plus the pull: 0 when resting at the top, negative while pulled,
     * positive after scrolling down.
     */
    private int viewScrollY = 0;
    /**
     * While it is 0, onTouchEvent skips all pull handling; it is also the floor that viewScrollY
     * is clamped to.
     */
    private int scrollOverHeight = 0;
    private boolean animating = false;

    private OnScrollListener scrollListener;

    public UserHomeRecycleView(Context context) {
        super(context);
        initScrollListener();
    }

    /**
     * Clears the loading flag and shows loadingView if one is attached.
     */
    public void showFooter() {
        loading = false;
        if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Calls the listener directly, without the hasMore, loading and position checks made on
     * scroll.
     */
    public void triggerLoadMore() {
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    public void setHasMore(boolean hasMore) {
        loading = false;
        this.hasMore = hasMore;

        int listState;
        // true maps to LIST_STATE_MORE (1) and false to LIST_STATE_NO_MORE (3); LIST_STATE_LOADING
        // is never produced here.
        listState = hasMore ? LIST_STATE_MORE : LIST_STATE_NO_MORE;
        onLoadStateChanged(listState);
    }

    private void cancelBounce() {
        if (bounceAnimator != null) {
            bounceAnimator.cancel();
            bounceAnimator.end();
            bounceAnimator = null;
            animating = false;
        }
    }


    private ValueAnimator bounceAnimator = null;
    private boolean overScrolling = false;

    private int dragStartY = 0;
    private int dragThresholdY = 0; // 触摸点的Y坐标必须超出这个值，才会出现下拉效果

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 动画中，禁止所有动作
        if (animating) {
            // The event is consumed without reaching RecyclerView, so neither scrolling nor a new
            // pull can start during the bounce.
            return true;
        }

        if (scrollOverHeight == 0) {
            return super.onTouchEvent(ev);
        }

        int action = ev.getAction();
        int scrollY;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A counter at or below 0 means the content is at its top; only then does a pull
                // start, anchoring at this Y and disabling the platform over-scroll effect.
                if (getViewScrollY() <= 0 && !overScrolling) {
                    overScrolling = true;
                    dragStartY = (int) ev.getY();
                    setOverScrollMode(OVER_SCROLL_NEVER);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                scrollY = (int) ev.getY();
                if (getViewScrollY() <= 0 && !overScrolling) {
                    overScrolling = true;
                    dragStartY = (int) ev.getY();
                    setOverScrollMode(OVER_SCROLL_NEVER);
                }

                // 手指向上拽，或列表已经滚动，那么就停止下拉
                if ((scrollY < dragStartY || getViewScrollY() > 0) && overScrolling) {
                    overScrolling = false;
                    setOverScrollMode(OVER_SCROLL_ALWAYS);
                }
                // 手指向下拽
                if (overScrolling && !animating && scrollY > dragThresholdY) {
                    scrollY -= dragStartY;
                    scrollY /= DRAG_RATIO;// 再除以DRAG_RATIO，增加阻力的效果

                    // Example: anchor 100, finger at 300, scrollOverHeight 120 gives (300-100)/4 =
                    // 50, under the cap, negated to -50.
                    scrollY = -Math.min(scrollOverHeight, scrollY);

                    // 用偏移量记录下拉距离
                    viewScrollY = scrollY;

                    // dx and dy are 0; the listener learns the pull by reading getViewScrollY.
                    if (scrollListener != null) scrollListener.onScrolled(this, 0, 0);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (overScrolling) {
                    final int scrollToY = 0;
                    // Animates from -viewScrollY to 0 over 400 ms; with the example above,
                    // viewScrollY runs from -50 back to 0, and the listener is notified each
                    // frame.
                    bounceAnimator = ValueAnimator.ofInt(-viewScrollY, scrollToY);
                    bounceAnimator.setTarget(this);
                    bounceAnimator.setDuration(400).start();
                    animating = true;
                    bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int paddingTop = (Integer) animation.getAnimatedValue();
                            viewScrollY = -paddingTop;
                            if (scrollListener != null) scrollListener.onScrolled(UserHomeRecycleView.this, 0, 0);
                        }
                    });

                    bounceAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animating = false;
                            setOverScrollMode(OVER_SCROLL_ALWAYS);
                            // Forced to exactly 0 so the next touch sees the top state, whatever
                            // the last frame left.
                            viewScrollY = 0;

                            if (scrollListener != null) scrollListener.onScrolled(UserHomeRecycleView.this, 0, 0);

                            overScrolling = false;
                            bounceAnimator = null;
                        }
                    });
                }
                break;
        }

        // Outside a bounce, events still reach RecyclerView, so real scrolling keeps working.
        return super.onTouchEvent(ev);
    }

    public UserHomeRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public UserHomeRecycleView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener();
    }

    private void initScrollListener() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView absListView, int dx, int dy) {
                super.onScrolled(absListView, dx, dy);
                // Skipped during a bounce so real scroll deltas do not mix with the animated
                // value; the clamp keeps the counter at or above -scrollOverHeight.
                if (!animating) {
                    viewScrollY += dy;

                    if (viewScrollY <= -scrollOverHeight) {
                        viewScrollY = -scrollOverHeight;
                    }

                    if (scrollListener != null) scrollListener.onScrolled(absListView, dx, dy);
                }

                // Load-more needs hasMore, a listener, loading cleared, and both a layout manager
                // and an adapter.
                if (!hasMore || loadMoreListener == null || loading) return;

                LayoutManager layoutManger = UserHomeRecycleView.this.getLayoutManager();
                if (layoutManger == null) return;
                Adapter adapter = UserHomeRecycleView.this.getAdapter();
                if (adapter == null) return;

                if (layoutManger instanceof LinearLayoutManager) {
                    int bottomPosition = ((LinearLayoutManager) layoutManger).findLastCompletelyVisibleItemPosition();
                    // Fires when the last fully visible position is the final index; adapters with
                    // 0 or 1 items never fire. Example: 20 items, last visible 19, and 19 >= 19
                    // fires.
                    if (adapter.getItemCount() > 1 && bottomPosition >= adapter.getItemCount() - 1) {
                        loadMoreListener.onLoadMore();
                    }
                }
                if (layoutManger instanceof StaggeredGridLayoutManager) {
                    int[] position = ((StaggeredGridLayoutManager) layoutManger).findLastVisibleItemPositions(null);
                    int bottomPosition;
                    // Uses the second span's last visible position when there are at least two
                    // spans and it is nonzero, otherwise the first span's. Adding 1 turns the
                    // index into a count, so 20 items with [18, 19] give 20 >= 20 and fire.
                    if (position.length > 1 && position[1] != 0) {
                        bottomPosition = position[1] + 1;
                        position[1] = bottomPosition;
                    } else {
                        bottomPosition = position[0] + 1;
                        position[0] = bottomPosition;
                    }
                    if (bottomPosition >= adapter.getItemCount()) {
                        loadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    /**
     * 加载状态切换子类可以重写进行ui的调整
     *
     * @param state
     */
    protected void onLoadStateChanged(int state) {
    }

    public int getViewScrollY() {
        return viewScrollY;
    }

    /**
     * Receives pull updates, which carry dx and dy of 0, as well as real scroll callbacks.
     */
    public void setListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setOnLoadMoreListener(PullAndLoadListView.OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * Only stores the value; nothing is moved or redrawn here.
     */
    public void setScrollOverHeight(int pixels) {
        scrollOverHeight = pixels;
    }
}
