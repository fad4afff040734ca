/*
 * Turns touch events into the movement of the centroid of all pointers between a reference event
 * and the latest one. ACTION_DOWN stores the reference, the first move asks the listener's
 * onGestureBegin to start tracking, later moves compute the delta and call onGestureMove, and
 * ACTION_UP or ACTION_CANCEL calls onGestureEnd and resets. When onGestureMove returns true the
 * reference advances, so deltas are per move; otherwise they are measured from the down event.
 */
package com.melnodex.child.story.ui.view.image;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class TwoFingerGestureDetector extends GestureHandler {
    private GestureListener listener;

    private PointF scratch = new PointF();

    private PointF delta = new PointF();

    private PointF previousFocus;

    private PointF currentFocus;

    public TwoFingerGestureDetector(Context context, GestureListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Averages the coordinates of every pointer in the event; e.g. fingers at y=100 and y=300 give
     * y=200.
     */
    private PointF centroid(MotionEvent event) {
        final int pointerCount = event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }

        return new PointF(x / pointerCount, y / pointerCount);
    }

    @Override
    protected void onTrack(MotionEvent event) {

        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            // nth finger down
            case MotionEvent.ACTION_POINTER_DOWN: {
                break;
            }
            // nth finger up
            case MotionEvent.ACTION_POINTER_UP: {
                break;
            }
            // primary finger up
            case MotionEvent.ACTION_UP:
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // The listener is told before resetEvents clears the reference event and tracking,
                // so it can still read the last delta.
                listener.onGestureEnd(this);
                resetEvents();
                break;

            case MotionEvent.ACTION_MOVE:
                computeDelta(event);

                if (listener.onGestureMove(this)) {
                    // Update the downEvent
                    downEvent.recycle();
                    downEvent = MotionEvent.obtain(event);
                }
                break;
        }

    }

    @Override
    protected void onBegin(MotionEvent event) {
        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                resetEvents();
                // resetEvents first recycles anything kept from an earlier gesture; computing
                // against this same event leaves the delta at zero.
                this.downEvent = MotionEvent.obtain(event);
                computeDelta(event);
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // start tracking on the first move if the listener accepts it
                if (listener.onGestureBegin(this)) {
                    tracking = true;
                }
                break;
        }
    }

    /**
     * All distance computations are done from {@link #downEvent}, as screen coordinate
     * deltas relative to the initial position.
     *
     * @param end MotionEvent that we are computing deltas against.
     */
    @Override
    protected void computeDelta(MotionEvent end) {
        MotionEvent start = downEvent;

        this.previousFocus = centroid(start);
        this.currentFocus = centroid(end);

        // use previous pointerCount to determine if delta should be "reset"
        boolean ignoreDelta = start.getPointerCount() != end.getPointerCount();
        delta.x = ignoreDelta ? 0f : currentFocus.x - previousFocus.x;
        delta.y = ignoreDelta ? 0f : currentFocus.y - previousFocus.y;
    }

    public float getDeltaX() {
        return delta.x;
    }

    public float getDeltaY() {
        return delta.y;
    }

    public static interface GestureListener {

        boolean onGestureBegin(TwoFingerGestureDetector detector);

        boolean onGestureMove(TwoFingerGestureDetector detector);

        void onGestureEnd(TwoFingerGestureDetector detector);
    }

    /**
     * By default every gesture starts tracking but moves never advance the reference, so deltas
     * grow from the down event.
     */
    public static class SimpleGestureListener implements GestureListener {

        @Override
        public boolean onGestureBegin(TwoFingerGestureDetector detector) {
            return true;
        }

        @Override
        public boolean onGestureMove(TwoFingerGestureDetector detector) {
            return false;
        }

        @Override
        public void onGestureEnd(TwoFingerGestureDetector detector) {
        }
    }
}
