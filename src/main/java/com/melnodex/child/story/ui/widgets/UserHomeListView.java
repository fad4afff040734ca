/*
 * Adds a rubber-band pull-down at the top of a pull-and-load list. Negative top padding hides
 * scrollOverHeight pixels above the first rows. Dragging down from the top reveals them by
 * shrinking that padding at a quarter of the finger's travel. On release, a 400 ms animation moves
 * the padding back and reports each step through the client scroll listener. The flags animating
 * and overScrolling are shared by the touch handler, the animator callbacks and the internal
 * scroll listener, and the internal scroll listener stays silent while a bounce runs.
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

import com.melnodex.base.log.Logger;
import com.melnodex.ui.widget.DuoListView;
import com.melnodex.ui.widget.PullAndLoadListView;

public class UserHomeListView extends PullAndLoadListView {
    /**
     * Divisor on finger travel, so the pull moves a quarter as far as the finger and feels
     * resistant.
     */
    private static final int DRAG_RATIO = 4;
    private boolean animating = false;
    /**
     * Height in pixels kept hidden above the list; while it is 0, onTouchEvent hands every event
     * straight to the superclass and no pull happens.
     */
    private int scrollOverHeight = 0;

    /**
     * Client listener is stored here instead of in the superclass, so the internal listener from
     * initScrollListener stays installed.
     */
    private DuoListView.OnScrollChangedListener scrollListener;

    public UserHomeListView(Context context) {
        super(context);
        initScrollListener();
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
    /**
     * True from a touch made at the top of the list until the finger moves back up, the list
     * scrolls, or the bounce ends.
     */
    private boolean overScrolling = false;

    private int dragStartY = 0;
    private int dragThresholdY = 0; // 触摸点的Y坐标必须超出这个值，才会出现下拉效果

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 动画中，禁止所有动作
        if (animating) {
            // The event is consumed without reaching the superclass, so the list neither scrolls
            // nor starts a new pull while the bounce runs.
            return true;
        }

        if (scrollOverHeight == 0) {
            return super.onTouchEvent(ev);
        }

        int action = ev.getAction();
        int scrollY;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                Logger.d("lxpmoon", "ACTION_DOWN:" + offsetY);
                // offsetY at or below 0 means the list sits at its top; only then does a pull
                // start, anchoring at this Y and turning off the platform over-scroll effect.
                if (offsetY <= 0 && !overScrolling) {
                    overScrolling = true;
                    dragStartY = (int) ev.getY();
                    setOverScrollMode(OVER_SCROLL_NEVER);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                scrollY = (int) ev.getY();
                Logger.d("lxpmoon" , "ACTION_MOVE:" + offsetY);
                // Also starts a pull in the middle of a gesture once the list reaches its top
                // during a move.
                if (offsetY <= 0 && !overScrolling) {
                    overScrolling = true;
                    dragStartY = (int) ev.getY();
                    setOverScrollMode(OVER_SCROLL_NEVER);
                }

                // 手指向上拽，或列表已经滚动，那么就停止下拉
                if ((scrollY < dragStartY || offsetY > 0) && overScrolling) {
                    overScrolling = false;
                    setOverScrollMode(OVER_SCROLL_ALWAYS);
                }
                // 手指向下拽
                if (overScrolling && !animating && scrollY > dragThresholdY) {
                    // Example: anchor 100, finger at 300, scrollOverHeight 120 gives (300-100)/4 =
                    // 50, under the cap, so the top padding becomes 50; a finger at 700 gives 150,
                    // capped to 120.
                    scrollY -= dragStartY;
                    scrollY /= DRAG_RATIO;// 再除以DRAG_RATIO，增加阻力的效果

                    scrollY = Math.min(scrollOverHeight, scrollY);

                    setPadding(getPaddingLeft(), scrollY, getPaddingRight(), getPaddingBottom());
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                Logger.d("lxpmoon", "ACTION_UP:" + offsetY);
                if (overScrolling) {
                    final int scrollToY = 0;
                    // Animates from -offsetY to 0 over 400 ms; each frame writes the value as top
                    // padding and reports its negative as offsetY.
                    bounceAnimator = ValueAnimator.ofInt(-offsetY, scrollToY);
                    bounceAnimator.setTarget(this);
                    bounceAnimator.setDuration(400).start();
                    animating = true;
                    bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int paddingTop = (Integer) animation.getAnimatedValue();
                            setPadding(0, paddingTop, 0, 0);

                            if (scrollListener != null) {
                                // offsetY is only rewritten here when a client listener is set.
                                offsetY = -paddingTop;
                                scrollListener.onScrollChanged(UserHomeListView.this, firstVisibleItem, offsetY, 0, 0);
                            }
                        }
                    });

                    bounceAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Resets the pull state and turns over-scroll back on, so the next
                            // touch at the top can start a fresh pull.
                            animating = false;
                            setOverScrollMode(OVER_SCROLL_ALWAYS);

                            if (scrollListener != null) {
                                offsetY = 0;
                                scrollListener.onScrollChanged(UserHomeListView.this, firstVisibleItem, offsetY, 0, 0);
                            }

                            overScrolling = false;
                            bounceAnimator = null;
                        }
                    });
                }
                break;
        }

        // Outside a bounce, every event also reaches the superclass, so normal list scrolling
        // keeps working alongside the pull.
        return super.onTouchEvent(ev);
    }

    public void setScrollOverHeight(View emptyView, int pixels) {
        scrollOverHeight = pixels;
        // The negative top padding pulls the first rows up by that many pixels, hiding them above
        // the view's top edge.
        setPadding(0, -1 * scrollOverHeight, 0, 0);
    }

    public UserHomeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollListener();
    }

    public UserHomeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrollListener();
    }

    private void initScrollListener() {
        // Registered through super so the override below cannot replace it. It clamps offsetY to
        // no less than -scrollOverHeight and forwards only when no bounce is running, because the
        // bounce reports its own values.
        super.setOnScrollChangedListener(new DuoListView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(DuoListView absListView, int firstVisiableItem, int y, int oldFirstVisableItem, int oldY) {
                if (!animating) {
                    Logger.d("lxpmoon", "onScrollChanged:" + offsetY);
                    if (offsetY <= -scrollOverHeight) {
                        offsetY = -scrollOverHeight;
                    }
                    if (scrollListener != null) scrollListener.onScrollChanged(absListView, firstVisibleItem, offsetY, oldFirstVisableItem, oldY);
                }
            }
        });
    }

    @Override
    public void setOnScrollChangedListener(DuoListView.OnScrollChangedListener l) {
        scrollListener = l;
    }
}
