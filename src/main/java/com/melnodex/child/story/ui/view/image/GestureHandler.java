/*
 * Base for touch gesture detectors: handleTouch sends each event to onBegin until a subclass sets
 * tracking, then to onTrack. Subclasses keep obtained MotionEvent copies in downEvent and
 * prevEvent, and resetEvents recycles them and ends tracking.
 */
package com.melnodex.child.story.ui.view.image;

import android.content.Context;
import android.view.MotionEvent;

public abstract class GestureHandler {
    /**
     * Reference event that subclasses measure deltas from; it is an obtained copy owned here, so
     * it is recycled before being replaced.
     */
    protected MotionEvent downEvent;

    protected MotionEvent prevEvent;

    protected Context context;

    protected boolean tracking = false;

    public GestureHandler(Context context) {
        this.context = context;
    }

    /**
     * Adds a user's touch to the detector and begins/continues tracking.
     *
     * @param event a <code>MotionEvent</code> to consume.
     * @return always true.
     */
    public boolean handleTouch(MotionEvent event) {
        if (!tracking) {
            onBegin(event);
        } else {
            onTrack(event);
        }
        return true;
    }

    protected void resetEvents() {
        if (downEvent != null) {
            downEvent.recycle();
            downEvent = null;
        }

        if (prevEvent != null) {
            prevEvent.recycle();
            prevEvent = null;
        }

        tracking = false;
    }

    protected abstract void onTrack(MotionEvent event);

    protected abstract void onBegin(MotionEvent event);

    protected abstract void computeDelta(MotionEvent end);
}
