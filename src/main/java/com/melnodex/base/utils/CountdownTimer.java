package com.melnodex.base.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A repeating timer on the main thread: after start(interval) the callback runs every interval
 * ms until cancel() or stop(), so it may touch views. start(delay, interval) waits delay ms for
 * the first call; an interval of 0 makes that the only call. Starting again restarts the timer.
 */
public class CountdownTimer {

    /** Called on the main thread at each tick. */
    public interface CountdownCallback {
        void onTimer();
    }

    /**
     * The handler is bound to the main looper, so the timer may be built on any thread and its
     * ticks still run on the main one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CountdownCallback callback;
    private long interval;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A cleared flag ends the chain even for a tick that was already posted.
            if (!running) {
                return;
            }
            // the next tick is planned before the callback, so the callback may cancel it
            if (interval > 0) {
                handler.postDelayed(this, interval);
            } else {
                running = false;
            }
            if (callback != null) {
                callback.onTimer();
            }
        }
    };

    public CountdownTimer(CountdownCallback callback) {
        this.callback = callback;
    }

    public void start(long interval) {
        start(interval, interval);
    }

    public void start(long delay, long interval) {
        // Removing the pending tick first keeps a restart from running two chains at once.
        handler.removeCallbacks(tick);
        this.interval = interval;
        running = true;
        // A negative delay counts as 0. A negative interval, like 0, gives a single call.
        handler.postDelayed(tick, Math.max(0, delay));
    }

    public void cancel() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void stop() {
        cancel();
    }
}
