/*
 * Counts down a stop timer for video playback; when it runs out, it clears its state and posts a
 * VideoEvent on EventBus. State lives in startTime, durationMs and minutes. startTime above zero
 * means running; startTime zero with durationMs above zero means paused; all zero means idle.
 * start and resume schedule the handler message for the remaining duration and post a video
 * MediaEvent, while pause and cancel remove that message.
 */
package com.melnodex.child.story.ui.controller;

import android.os.Handler;

import app.codec.DateTextUtils;
import com.melnodex.child.story.messagemgr.events.TypedEvents;

import org.greenrobot.eventbus.EventBus;

/**
 *  视频睡眠定时器管理类
 * <p>
 * 用于控制视频播放的定时停止功能：
 * </p>
 * <ul>
 *     <li>支持定时播放和自动停止视频播放</li>
 *     <li>可启动、暂停、恢复和取消定时任务</li>
 *     <li>提供剩余时间查询功能</li>
 * </ul>
 *
 */
public class SleepTimer2 {

    /**
     * 单例实例
     */
    private static SleepTimer2 instance;

    /**
     * 获取单例实例
     *
     * @return 睡眠定时器实例
     */
    public static SleepTimer2 getInstance() {
        if (instance == null) {
            instance = new SleepTimer2();
        }
        return instance;
    }

    /**
     * 定时任务处理器
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            reset();
            EventBus.getDefault().post(new TypedEvents.VideoEvent());
        }
    };

    /**
     * 开始时间
     */
    private long startTime = 0L;

    /**
     * 定时时长，单位毫秒
     */
    private long durationMs = 0L;

    /**
     * 定时任务分钟数
     */
    private int minutes;

    /**
     * 判断定时任务是否处于有效状态
     *
     * @return true表示定时任务有效且正在等待执行
     */
    private boolean isActive() {
        // The paused state counts as active. A running timer past its duration is reset here, so
        // any query also clears expired state.
        if (startTime <= 0 && durationMs > 0) {
            return true;
        }
        if (durationMs > 0 && (System.currentTimeMillis() - startTime < durationMs)) {
            return true;
        }
        reset();
        return false;
    }

    /**
     * 重置定时状态
     */
    private void reset() {
        startTime = 0;
        minutes = 0;
        durationMs = 0;
    }

    /**
     * 取消定时任务
     */
    public void cancel() {
        reset();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns the minutes chosen at start, not the time left.
     */
    public int getMinutes() {
        if (isActive()) {
            return minutes;
        }
        return 0;
    }

    /**
     * 获取剩余时间的文本，无定时任务时返回空串。
     */
    public String getRemainingText() {
        if (isActive()) {
            // 暂停时 startTime 为 0，剩余时间即 durationMs
            long elapsed = startTime > 0L ? System.currentTimeMillis() - startTime : 0L;
            // For example, start(5) and then two minutes later gives 300000 - 120000 = 180000 ms
            // to format.
            return DateTextUtils.formatMillis(durationMs - elapsed);
        }
        return "";
    }

    /**
     * 暂停定时播放。
     * <p>
     * 暂停时计算已用时间，更新剩余时长，并清除计时任务。
     */
    public void pause() {
        // Only a running, unexpired timer pauses. A 5-minute timer paused after 2 minutes keeps
        // durationMs 180000 and startTime 0. A second pause does nothing because startTime is
        // already 0.
        if (minutes > 0 && startTime > 0L && isActive()) {
            handler.removeCallbacksAndMessages(null);
            long currentTime = System.currentTimeMillis();
            long usedTime = currentTime - startTime;
            durationMs = durationMs - usedTime; // 剩余时间
            startTime = 0L;
        }
    }

    /**
     * 恢复定时播放。
     * <p>
     * 恢复时重置开始时间，重新启动计时，并通知播放状态。
     */
    public void resume() {
        // Resumes with whatever durationMs is left. reset sets minutes to 0, so an idle or expired
        // timer is not restarted.
        if (minutes <= 0) {
            return;
        }
        startTime = System.currentTimeMillis();
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(0, durationMs);
        EventBus.getDefault().post(new TypedEvents.MediaEvent(TypedEvents.MediaKind.video));
    }

    /**
     * 启动定时播放指定时长。
     *
     * @param minutes 定时分钟数
     */
    public void start(int minutes) {
        startTime = System.currentTimeMillis();
        this.minutes = minutes;
        // 1000L makes the product long, so large minute counts do not overflow int. start(0) gives
        // a zero delay, so the handler fires on the next pass of the message loop and resets the
        // timer.
        durationMs = minutes * 1000L * 60L;
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(0, durationMs);
        EventBus.getDefault().post(new TypedEvents.MediaEvent(TypedEvents.MediaKind.video));
    }
}
