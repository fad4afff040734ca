/*
 * Extends ScrollView with its own Scroller so that a smooth scroll can be given an explicit
 * duration, and with a flag that switches off touch-driven scrolling. smoothScrollTo starts the
 * Scroller and invalidates; on each following frame computeScroll reads the Scroller's position
 * and applies it until the animation ends. Programmatic scrolls still work while touch scrolling
 * is off.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;
import android.widget.Scroller;

/**
 * 可自动滚动的
 */

public class CustomScrollView extends ScrollView {

    /**
     * Drives only the timed scrolls started in smoothScrollTo; every constructor creates it.
     */
    private Scroller scroller;

    private boolean canScroll = true;

    public CustomScrollView(Context context) {
        super(context);
        scroller = new Scroller(context);
    }

    /**
     * 在该view的currentScrollX，currentScrollY的基础上，滚动deltaX，deltaY，
     * 并用时duration毫秒
     */
    public void smoothScrollBy(int deltaX, int deltaY, int duration) {
        smoothScrollTo(getScrollX() + deltaX, getScrollY() + deltaY, duration);
    }

    /**
     * Like {link android.view.View#scrollTo}, but scroll smoothly instead
     * of immediately.
     *
     * @param fx       the position where to scroll on the X axis
     * @param fy       the position where to scroll on the Y axis
     * @param duration the scroll duration in milliseconds
     */
    public void smoothScrollTo(int fx, int fy, int duration) {
        int dx = fx - getScrollX();
        int dy = fy - getScrollY();
        // The Scroller only interpolates numbers; the invalidate below leads to computeScroll,
        // which actually moves the view.
        scroller.startScroll(getScrollX(), getScrollY(), dx, dy, duration);
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // 调用startScroll的时候scroller.computeScrollOffset()返回true，
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            // Each animated frame schedules the next one until computeScrollOffset reports the
            // scroll is finished.
            postInvalidate();
        }
    }

    public void stopScrolling() {
        // After abortAnimation computeScrollOffset returns false, so the view stays where the last
        // frame put it instead of jumping to the target.
        scroller.abortAnimation();
        invalidate();
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller=new Scroller(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller=new Scroller(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is off the view neither intercepts nor consumes touches, so drags reach
        // children or pass on without moving the content.
        return canScroll ? super.onInterceptTouchEvent(ev) : false;
    }

    public boolean isCanScroll() {
        return canScroll;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return  canScroll ? super.onTouchEvent(ev) : false;
    }
}
