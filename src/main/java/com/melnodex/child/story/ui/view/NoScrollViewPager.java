/*
 * ViewPager whose swiping can be switched off; it starts with swiping disabled, so swipes change
 * pages only after setNoScroll(false).
 */
package com.melnodex.child.story.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoScrollViewPager extends ViewPager {
	
	private boolean noScroll = true;

	public NoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollViewPager(Context context) {
		super(context);
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false here and in onInterceptTouchEvent means the pager neither consumes
		// touches nor takes them from its children, so they reach the page content.
		if (noScroll)
			return false;
		else
			return super.onTouchEvent(event);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (noScroll)
			return false;
		else
			return super.onInterceptTouchEvent(event);
	}
}
