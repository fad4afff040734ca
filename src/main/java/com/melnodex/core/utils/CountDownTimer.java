package com.melnodex.core.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A ticking timer on the main thread that counts its ticks: after start(interval) the callback
 * gets the timer every interval ms, and getTickCount() says how many ticks have passed (1 on the
 * first, which comes one interval after the start). start(interval, maxTicks) stops by itself
 * after the tick numbered maxTicks. Starting again begins a new count at 0.
 */
public class CountDownTimer {

    /** Called on the main thread at each tick. */
    public interface TimerCallback {
        void onTick(CountDownTimer timer);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TimerCallback callback;
    private long interval;
    private int maxTicks;
    private int tickCount;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // Counted before the callback, so the first onTick sees 1.
            tickCount++;
            // On the last tick running is already false during onTick, and no further tick is
            // posted. With start(1000, 3) ticks come at 1, 2 and 3 s. A negative maxTicks means no
            // limit, like 0.
            if (maxTicks > 0 && tickCount >= maxTicks) {
                running = false;
            } else {
                // Posted before the callback, so cancel() inside onTick removes it.
                handler.postDelayed(this, interval);
            }
            if (callback != null) {
                callback.onTick(CountDownTimer.this);
            }
        }
    };

    public CountDownTimer(TimerCallback callback) {
        this.callback = callback;
    }

    public void setCallback(TimerCallback callback) {
        this.callback = callback;
    }

    /** Ticks every interval ms until cancelled. */
    public void start(long interval) {
        start(interval, 0);
    }

    /** Ticks every interval ms, at most maxTicks times (0: no limit). */
    public void start(long interval, int maxTicks) {
        // A tick still pending from an earlier start is dropped, so restarting never runs two
        // chains.
        handler.removeCallbacks(tick);
        // Zero or negative intervals become 1 ms.
        this.interval = Math.max(1, interval);
        this.maxTicks = maxTicks;
        tickCount = 0;
        running = true;
        handler.postDelayed(tick, this.interval);
    }

    public void cancel() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void stop() {
        cancel();
    }

    public boolean isRunning() {
        return running;
    }

    public int getTickCount() {
        return tickCount;
    }

    public int getCount() {
        return tickCount;
    }

    public int getTicks() {
        return tickCount;
    }
}
