/*
 * Adds a pull-down stretch to a RecyclerView. When the list is at its top, dragging down turns a
 * quarter of the drag distance into top padding, capped at scrollOverHeight. On release, the
 * padding animates back to 0 over 400 ms. A scroll listener keeps scrollOffset as the running
 * vertical scroll; getViewScrollY exposes it and the touch code uses it to tell whether the list
 * is at its top. The listener given to setListener receives normal scroll events, plus zero-delta
 * calls during the release animation while scrollOffset holds the negative padding.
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

import androidx.recyclerview.widget.RecyclerView;

public class DuoRecycleView extends RecyclerView {
    /**
     * A drag of 200 pixels below the start point becomes 50 pixels of top padding.
     */
    private static final int DRAG_FACTOR = 4;
    private int scrollOffset = 0;
    /**
     * A value of 0 disables the pull, so touches go straight to RecyclerView. Otherwise its
     * negative is the lower clamp for scrollOffset.
     */
    private int scrollOverHeight = 0;

    private boolean animating = false;
    private ValueAnimator animator = null;
    private RecyclerView.OnScrollListener scrollListener;

    private boolean pulling = false;
    private int touchStartY = 0;
    private int pullThreshold = 0;

    public DuoRecycleView(Context context) {
        super(context);
        addScrollListener();
    }

    public DuoRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addScrollListener();
    }

    public DuoRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addScrollListener();
    }

    /**
     * Cancelling a running animator also fires the end listener added on release, which resets
     * pulling and the over-scroll mode.
     */
    private void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            animator.end();
            animator = null;
            this.animating = false;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While the release animation runs, every touch is consumed and ignored.
        if (animating) {
            return true;
        }

        if (scrollOverHeight == 0) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int y = (int) ev.getY();

                // A pull starts once the list is at its top. Over-scroll is turned off so the edge
                // glow does not show during the padding stretch.
                if (this.getViewScrollY() <= 0 && !pulling) {
                    pulling = true;
                    touchStartY = (int) ev.getY();
                    setOverScrollMode(View.OVER_SCROLL_NEVER);
                }

                // Moving above the start point, or scrolling away from the top, ends the pull and
                // restores over-scroll.
                if ((y < touchStartY || this.getViewScrollY() > 0) && pulling) {
                    pulling = false;
                    setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                }
                if (pulling && !animating) {
                    if (y > this.pullThreshold) {
                        int offset = (y - touchStartY) / DRAG_FACTOR;
                        // With scrollOverHeight 80, a 400-pixel drag gives 100, which is capped at
                        // 80.
                        offset = Math.min(scrollOverHeight, offset);
                        setPadding(getPaddingLeft(), offset, getPaddingRight(), getPaddingBottom());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (pulling) {
                    // This animates from the current top padding left after the drag back to 0.
                    animator = ValueAnimator.ofInt(getPaddingTop(), 0);
                    animator.setTarget(this);
                    animator.setDuration(400).start();
                    animating = true;
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int offset = (Integer) animation.getAnimatedValue();
                            // This call also sets left, right and bottom padding to 0, not only
                            // the top.
                            setPadding(0, offset, 0, 0);
                            if (scrollListener != null) {
                                // scrollOffset is set to the negative padding, so the listener can
                                // read through getViewScrollY how far the list is stretched.
                                scrollOffset = -offset;
                                scrollListener.onScrolled(DuoRecycleView.this, 0, 0);
                            }
                        }
                    });
                    animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            animating = false;
                            setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                            if (scrollListener != null) {
                                scrollOffset = 0;
                                scrollListener.onScrolled(DuoRecycleView.this, 0, 0);
                            }
                            pulling = false;
                            animator = null;
                        }
                    });
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // A touch that starts at the top begins the pull at once, under the same rule as
                // the move case.
                if (this.getViewScrollY() <= 0 && !pulling) {
                    pulling = true;
                    touchStartY = (int) ev.getY();
                    setOverScrollMode(View.OVER_SCROLL_NEVER);
                }
                break;
        }

        // super still runs for every action, so normal scrolling and flinging continue alongside
        // the padding effect.
        return super.onTouchEvent(ev);
    }

    public int getViewScrollY() {
        return scrollOffset;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Recording y keeps getViewScrollY in step with direct scrolls.
        scrollOffset = y;
        super.scrollTo(x, y);
    }

    public void setListener(RecyclerView.OnScrollListener listener) {
        scrollListener = listener;
    }

    private void addScrollListener() {
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll deltas during the release animation are not added, so they do not mix
                // with the animation's own offset reports.
                if (!animating) {
                    scrollOffset += dy;
                    // The clamp keeps the offset no lower than -scrollOverHeight.
                    if (scrollOffset <= -scrollOverHeight) {
                        scrollOffset = -scrollOverHeight;
                    }

                    if (scrollListener != null) {
                        scrollListener.onScrolled(recyclerView, dx, dy);
                    }
                }
            }
        });
    }

    public void setScrollOverHeight(int overHeight) {
        scrollOverHeight = overHeight;
    }
}
