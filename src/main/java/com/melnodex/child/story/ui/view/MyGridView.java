/*
 * Grid view that measures as tall as all its rows combined, so it shows every item at once instead
 * of scrolling internally.
 */
package com.melnodex.child.story.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Measure with an effectively unbounded height so every row is laid out
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);

		// Shifting right by two keeps the size inside the bits MeasureSpec reserves for it,
		// leaving the top two bits for the mode.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}
}
