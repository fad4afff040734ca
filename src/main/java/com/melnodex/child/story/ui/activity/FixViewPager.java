/*
 * ViewPager whose page-scroll animation time can be scaled. At construction it swaps the parent's
 * private scroller for a DurationScroller, and it swallows IllegalArgumentException thrown while
 * handling touch events.
 */
package com.melnodex.child.story.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class FixViewPager extends ViewPager {

	private DurationScroller scroller = null;

	public FixViewPager(Context context) {
		super(context);

		initScroller();
	}

	private void initScroller() {
		try {
			// Reads ViewPager's field j, which receives the new scroller, and the static field s0,
			// hence get(null), as its interpolator; if a lookup or the set throws, the exception
			// is dropped and scroller stays null, leaving the stock scroller in place.
			Field mScroller = ViewPager.class.getDeclaredField("j");
			mScroller.setAccessible(true);
			Field mInterpolator = ViewPager.class.getDeclaredField("s0");
			mInterpolator.setAccessible(true);

			scroller = new DurationScroller(getContext(),
				(Interpolator) mInterpolator.get(null));
			mScroller.set(this, scroller);
		} catch (Exception e) {
		}
	}

	public FixViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

		initScroller();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// A touch gesture that makes the parent throw IllegalArgumentException is reported as
			// not intercepted.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * Set the factor by which the duration will change
	 */
	public void setScrollDurationFactor(double scrollFactor) {
		// Depends on initScroller having succeeded, since scroller is null otherwise.
		scroller.setScrollFactor(scrollFactor);
	}

	public class DurationScroller extends Scroller {

		private double scrollFactor = 1;

		public DurationScroller(Context context) {
			super(context);
		}

		public DurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@SuppressLint("NewApi")
		public DurationScroller(Context context, Interpolator interpolator,
				boolean flywheel) {
			super(context, interpolator, flywheel);
		}

		/**
		 * Set the factor by which the duration will change
		 */
		public void setScrollFactor(double scrollFactor) {
			this.scrollFactor = scrollFactor;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy,
				int duration) {
			// Scales every scroll: a 600 ms scroll with a factor of 2.0 runs for 1200 ms; the int
			// cast truncates, and the default factor of 1 leaves durations unchanged.
			super.startScroll(startX, startY, dx, dy,
				(int) (duration * scrollFactor));
		}
	}
}
