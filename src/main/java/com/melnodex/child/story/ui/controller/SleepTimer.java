/*
 * Counts down a sleep timer in whole units and holds a delayed main-thread message that resets
 * GradeSelectController. start sets the remaining count; each isSleepDue or checkSleepEnded call
 * while running removes one unit. getInstance and getSharedInstance each keep their own separate
 * timer state. scheduleSleep posts the delayed message, and reschedule or cancelScheduled remove a
 * pending one.
 */
package com.melnodex.child.story.ui.controller;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.messagemgr.events.ContentEvent;
import com.melnodex.child.story.messagemgr.events.TypedEvents;
import com.melnodex.child.story.util.AppConstants;

import org.greenrobot.eventbus.EventBus;

public class SleepTimer {
    private boolean running = false;  // 是否正在计时
    private int remaining = -1; // 定时剩余时间
    private int total = 0;      // 记录总时间
    private boolean armed = false;  // 是否使用过定时功能

    private Handler handler;

    private static SleepTimer sharedInstance;
    private static SleepTimer instance;


    /**
     * Example with remaining 1: it drops to 0. With checkEnd true that counts as due; with false
     * it ends on the next call, at -1.
     */
    private boolean decrementRemaining(boolean checkEnd) {
        if (!running) {
            return false;
        }
        remaining--;
        if (remaining < 0 || (checkEnd && remaining <= 0)) {
            return true;
        }
        return false;
    }

    private SleepTimer() {
        handler = new SleepHandler();
    }

    public static SleepTimer getInstance() {
        if (instance == null) {
            instance = new SleepTimer();
        }
        return instance;
    }

    public static SleepTimer getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new SleepTimer();
        }
        return sharedInstance;
    }

    public boolean isArmed() {
        return armed;
    }

    // 清除所有记录
    public void cancel() {
        // Also sets armed, so the timer counts as used even if it never started.
        armed = true;
        running = false;
        remaining = -1;
        total = 0;
    }

    public int getRemaining() {
        return running ? remaining : -1;
    }

    public int getTotal() {
        if (!running)
            total = 0;
        return total;
    }



    /**
     * When not resuming and something is playing, one unit counts as already used: start(false,
     * 30) leaves 29 remaining with total 30.
     */
    public void start(boolean resume, int minutes) {
        armed = true;
        running = true;
        remaining = minutes;
        // 不是恢复状态并且正在播放
        if (!resume && PlaybackState.mPlaying) {
            remaining = minutes - 1;
        }
        total = minutes;
    }
    
    public boolean isSleepDue(){
    	return decrementRemaining(true);
    }
    /**
     * 判断听歌的时间是否到
     */
    public boolean checkSleepEnded() {
        // 判断是否到定时
        if (decrementRemaining(false)) {
            // On expiry a toast is shown, the timer is cleared and a ContentEvent is posted; false
            // means time is up.
            ToastUtils2.showLong("\u5c0f\u670b\u53cb\uff0c\u5012\u8ba1\u65f6\u7ed3\u675f\u4e86~~");
            cancel();
            EventBus.getDefault().post(new ContentEvent(0, TypedEvents.MediaKind.audio));
            return false;
        }
        return true;
    }


    // 定时取消听歌的操作
    static class SleepHandler extends Handler {

        public SleepHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 134217881:
                    // A SLEEP_MODE of -1 cancels the reset when the message fires.
                    if (AppConstants.SLEEP_MODE == -1) {
                        return;
                    }
                    GradeSelectController.reset();
                    break;
            }
        }
    }

    public void reschedule(int delay) {
        // Removing the pending message first keeps at most one scheduled reset.
        handler.removeMessages(134217881);
        scheduleSleep(delay);
    }

    public void scheduleSleep(int delay) {
        ToastUtils2.show(AppConstants.TIP_CANCEL_SLEEP_BEFORE + delay
                + AppConstants.TIP_CANCEL_SLEEP_END);

        Message msg = handler.obtainMessage(134217881);
        // Minutes become milliseconds in long arithmetic: 15 gives 900000.
        handler.sendMessageDelayed(msg, delay * 1000l * 60);
    }

    public void cancelScheduled() {
        handler.removeMessages(134217881);
    }

}
