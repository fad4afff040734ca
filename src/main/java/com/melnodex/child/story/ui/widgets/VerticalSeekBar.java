/*
 * Displays a SeekBar vertically. It swaps the measure specs and measured size, rotates the canvas,
 * and passes a swapped size to the superclass so the bar lays out along the height. Its own touch
 * handling maps the touch Y to progress, with the maximum at the top. The listener is kept
 * privately, and this class fires the callbacks itself, reporting a change only when the value
 * differs from lastProgress.
 */
package com.melnodex.child.story.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
    private OnSeekBarChangeListener progressListener = null;
    /**
     * Last value reported to the listener; it suppresses repeat callbacks for the same value.
     */
    private int lastProgress = 0;

    protected void onDraw(Canvas c) {
        // Rotating by -90 and then shifting by -height brings the horizontally drawn bar back
        // inside the view's bounds.
        c.rotate(-90f);
        c.translate(-getHeight(), 0);
        super.onDraw(c);
    }


    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Specs are swapped so the superclass measures a horizontal bar whose length is the view's
        // height, and the result is swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // When disabled, nothing is consumed, so events fall through to other views.
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (progressListener != null) {
                    progressListener.onStartTrackingTouch(this);
                }
                setPressed(true);
                setSelected(true);
                break;
            case MotionEvent.ACTION_MOVE:
                super.onTouchEvent(event);
                int m = getMax();
                int i = getHeight();
                // Example: max 100, height 400, touch Y 100 gives 100 - 25 = 75; a drag past
                // either edge is clamped by the next two lines.
                int progress = m - (int) ((m * event.getY()) / i); // 按触摸位置换算为进度值


                if (progress < 0) progress = 0;
                if (progress > m) progress = m;

                setProgress(progress);
                if (progress != lastProgress) {
                    lastProgress = progress;
                    if (progressListener != null) {
                        progressListener.onProgressChanged(this, progress, true);
                    }
                }
                // Passing the current size through the swapping onSizeChanged has the superclass
                // lay out the thumb again for the new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                setPressed(true);
                setSelected(true);
                break;
            case MotionEvent.ACTION_UP:
                if (progressListener != null) {
                    progressListener.onStopTrackingTouch(this);
                }
                setPressed(false);
                setSelected(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                super.onTouchEvent(event);
                setPressed(false);
                setSelected(false);
                break;
        }
        // While enabled, every event is consumed, including actions with no case above.
        return true;
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public synchronized void setMaximum(int max) {
        setMax(max);
    }

    public synchronized void setProgressAndThumb(int progress) {
        // For progress set from code; the callback passes fromUser as false.
        setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        if(progress != lastProgress){
            lastProgress = progress;
            if(progressListener != null){
                progressListener.onProgressChanged(this , progress , false);
            }
        }
    }

    public synchronized int getMaximum() {
        return getMax();
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Width and height are swapped so the superclass sizes its track along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // The listener is not passed to super, so it only receives callbacks fired from
        // onTouchEvent and setProgressAndThumb.
        progressListener = l;
    }

}
