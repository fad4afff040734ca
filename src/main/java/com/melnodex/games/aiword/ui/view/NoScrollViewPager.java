/*
 * Lets swipe paging be switched off; while noScroll is set, which it is by default, the pager
 * neither intercepts nor handles touches.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager  {
    private boolean noScroll = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        /*不作处理即可*/
        if (noScroll){
            return false;
        }else{
            return super.onTouchEvent(ev);
        }
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (noScroll) {
            // Not intercepting leaves touch events to the page's children, so taps inside pages
            // still work while paging is locked.
            return false;
        }
        else {
            return super.onInterceptTouchEvent(ev);
        }
    }
}
