/*
 * Runs story audio playback in the background. Named broadcasts such as play, next, seek and exit
 * are sent to a PlayController, and a bound client reads position and volume and sets volume and
 * listeners through LocalBinder. Track commands first check the static PlaybackState chapter list
 * and index. Headset unplugging, audio focus changes and removal of external media also pause or
 * stop playback. onCreate registers the receivers and builds the controller before any command can
 * arrive, and a client must call clearCallback before a different callback can be set.
 */
package com.melnodex.child.story.media;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.story.ExitHelper;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.controller.SleepTimer;
import com.melnodex.child.story.util.AppConstants;

import java.util.List;

public class PlayService extends Service {
    private static final String TAG = "PlayService";

    /**
     * 是否service已经运行
     */
    public static boolean is_service_on = false;

    /**
     * 声音播放控制器
     */
    private PlayController controller;

    /**
     * Pauses playback when a headset is unplugged, unless the user has turned this off in
     * preferences.
     */
    private final HeadsetReceiver headsetReceiver = new HeadsetReceiver();

    /**
     * the audio manager
     */
    private AudioManager audioManager;
    /**
     * the max volume of current device
     */
    private int maxVolume;
    /**
     * the current volume of current device.
     */
    private int currentVolume;
    /**
     * the volumes restored when unmuting
     */
    private int savedVolume;

    /**
     * Created on demand by requestAudioFocus and reused on later requests; set back to null when
     * focus is abandoned.
     */
    private AudioFocusListener focusListener;

    /**
     * Callback of the bound client.
     */
    private StoryPlayback.PlaybackCallbacks callback;

    protected final LocalBinder binder = new LocalBinder();

    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The preference defaults to true, so pausing on unplug is on until it is explicitly
            // disabled.
            if (!PrefUtils.getBoolean("sp_headphone_pause", true)) {
                return;
            }
            String action = intent.getAction();
            if (action.equals(android.media.AudioManager.ACTION_HEADSET_PLUG)) {
                int headsetState = intent.getIntExtra("state", 4); // 耳机状态
                // A state of 0 means unplugged. Plugging a headset in, or an intent with no state
                // extra (read as 4), changes nothing, and an unplug only toggles when audio is
                // actually playing.
                if (headsetState == 0) {
                    if (controller != null && controller.isPlaying()) {
                        controller.togglePause();
                    }
                }
            }
        }
    }

    protected BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            // Exit stops the service and then clears the app through ExitHelper. The later checks
            // match none of the other branches for this action.
            if (action.equals("melnodex.child.story.exit")){
                Logger.i(TAG, "网络播放 收到停止服务");
                stopSelf();
                ExitHelper.getInstance(PlayService.this).clearAndExit(true);
            }
            Logger.i(TAG, "收到播放服务广播：" + action);
            // When storage goes away, the client is told that playback has stopped before the
            // controller stops.
            if (action.equals(Intent.ACTION_MEDIA_REMOVED)
                    || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                updateCallback();
                controller.stop();
            } else if (action.equals("melnodex.child.story.play")) {
                List<CommonBean> list = PlaybackState.mChapterList;
                if(list == null || list.size() == 0)
                    return;
                // Focus is requested before each play, but the request result is only logged, so
                // playback starts even if focus is refused.
                requestAudioFocus();
                controller.play();
            } else if (action.equals("melnodex.child.story.prev")) {
                Logger.d("hello", "网络 播放 服务 收到 (上一首)");

                List<CommonBean> list = PlaybackState.mChapterList;
                if(list == null || list.size() == 0)
                    return;

                int index = PlaybackState.mIndex;
                // At the first chapter (index 0) a toast is shown and the current track keeps
                // playing, because the method returns before stop is called.
                if (index == 0) {
                    ToastUtils2.showToast(AppConstants.TIP_PLAYING_FIRST);
                    return;
                }
                controller.stop();
                controller.playPrevious();
            } else if (action.equals("melnodex.child.story.next")) {
                Logger.d("hello", "网络 播放 服务 收到 (下一首)");

                List<CommonBean> list = PlaybackState.mChapterList;
                if(list == null || list.size() == 0)
                    return;

                // Stop runs before the sleep-timer check, so when checkSleepEnded returns false
                // the track stays stopped and no next track starts.
                controller.stop();
                // a song played to its end: one step of the "stop after N songs" timer (PlayModePopup)
                if (!SleepTimer.getInstance().checkSleepEnded())
                    return;
                controller.skipToNext();
            } else if (action.equals("melnodex.child.story.forcenext")) {
                Logger.d("hello", "网络 播放 服务 收到 (下一首)");

                List<CommonBean> list = PlaybackState.mChapterList;
                if(list == null || list.size() == 0)
                    return;

                // Unlike the next action, forcenext skips the sleep-timer check, so it always
                // moves on to the next chapter.
                controller.stop();
                controller.playNextChapter();
            } else if (action.equals("melnodex.child.story.pause")) {
                controller.togglePause();
            } else if (action.equals("melnodex.child.story.seek")) {
                // Missing the pos extra gives -1, which fails the check, so a seek broadcast
                // without a position is ignored.
                int msec = intent.getIntExtra("pos", -1);
                if (msec >= 0) {
                    controller.seekTo(msec);
                }
            } else if (action.equals("melnodex.child.story.stop")) {
                controller.stop();
            }
        }
    };

    public void onCreate() {
        super.onCreate();
        Logger.i(TAG, "onCreate()");
        is_service_on = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("melnodex.child.story.prev");
        filter.addAction("melnodex.child.story.next");
        filter.addAction("melnodex.child.story.play");
        filter.addAction("melnodex.child.story.pause");
        filter.addAction("melnodex.child.story.stop");
        filter.addAction("melnodex.child.story.seek");
        filter.addAction("melnodex.child.story.exit");
        filter.addAction("melnodex.child.story.forcenext");
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // On API 33 and higher, the receiver is registered as not exported so that only broadcasts
        // from this app reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(actionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(actionReceiver, filter);
        }

        controller = new PlayController();
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(headsetReceiver,
                    new IntentFilter(android.media.AudioManager.ACTION_HEADSET_PLUG), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(headsetReceiver,
                    new IntentFilter(android.media.AudioManager.ACTION_HEADSET_PLUG));
        }
        //为声音管理器配置 初始的 声音大小
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The maximum is read once here and later sets the upper bound that setVolume checks.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public void onDestroy() {
        super.onDestroy();
        is_service_on = false;
        unregisterReceiver(actionReceiver);
        if (controller != null) {
            controller.stop();
        }
        stopForeground(true);

        // Killing its own process ends the whole app process, not just this service, so any state
        // still in memory is lost.
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    public class LocalBinder extends Binder {
        /**
         * Set the callback to listen to UI events. This class will hold a reference to the
         * callback, so you have to announce to clear the reference via {@link #clearCallback()}
         * when it is destroy.
         *
         * @param cb The client callback.
         */
        public void setCallback(StoryPlayback.PlaybackCallbacks cb) {
            // Only the first callback is kept. Later calls do nothing until clearCallback resets
            // the field to null.
            if (null == callback) {
                callback = cb;
                controller.setPlayListener(callback);

            }
        }

        public int getMaxVolume() {
            return maxVolume;
        }

        public int getVolume() {
            int volume = 0;
            // Returns 0 when audioManager is null, which happens after abandonAudioFocus has
            // cleared it.
            if (audioManager != null) {
                volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
            return volume;
        }

        public boolean isMuted() {
            if (audioManager == null) {
                return false;
            }
            // Muted is worked out from the live stream level, so a volume set to 0 by any route
            // counts as muted.
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
        }

        public void setMuted(boolean muted) {
            if (audioManager == null) {
                return;
            }
            // Asking for the state that already holds does nothing, so muting twice cannot
            // overwrite savedVolume with 0.
            if (muted == isMuted()) {
                return;
            }
            // Example: at volume 7, muting saves 7 and sets the level to 0, and unmuting clears
            // the stream mute flag and sets the level back to 7. If no mute happened through this
            // binder first, savedVolume is still 0, so the level stays at 0.
            if (muted) {
                savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            } else {
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            }
        }

        public void setVolume(int volume) {
            // The accepted range is 0 to maxVolume inclusive. With maxVolume 15, a value of 16 or
            // -1 is silently ignored.
            if (volume < 0 || volume > maxVolume) {
                return;
            }
            // The live stream level is compared, so a call matching the level already set is
            // skipped.
            if (getVolume() == volume) {
                return;
            }
            if (audioManager != null) {
                Logger.d("volume", "player service:" + volume);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                // currentVolume keeps the last level set here. Level changes made outside this
                // method do not update it.
                currentVolume = volume;
            }
        }

        public void setPlayListener(StoryPlayback.LifecycleCallbacks cb) {
            controller.setBufferListener(cb);
        }

        public int getPosition() {
            return controller.getCurrentPosition();
        }

        public int getDuration() {
            return controller.getDuration();
        }

        public boolean isPlaying() {
            return controller.isPlaying();
        }

        public PlayService getService() {
            return PlayService.this;
        }

        /**
         * Drops the client callback so that a new one can be set.
         */
        public void clearCallback() {
            callback = null;
            controller.setPlayListener(null);
        }

        public void clearPlayListener() {
            controller.setBufferListener(null);
        }
    }

    private class CallStateListener extends PhoneStateListener {

        /**
         * Records whether a call caused the pause, so that the end of a call resumes only what the
         * call interrupted and never playback the user paused.
         */
        private boolean pausedByCall = false;

        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {

                case TelephonyManager.CALL_STATE_IDLE:
                    if (pausedByCall && controller != null) {
                        controller.resume();
                        pausedByCall = false;
                    }
                    break;
                // Going from ringing to off-hook calls this branch twice. The second time the
                // controller is no longer playing, so the flag stays true and idle resumes once.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (controller != null && controller.isPlaying()) {
                        pausedByCall = true;
                        controller.pause();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressLint("NewApi")
    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Logger.d(TAG, "焦点状态改变state change : " + focusChange);
            switch (focusChange) {
                // Both permanent and transient focus loss pause playback. Playback continues
                // unchanged when a duck is requested.
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if (controller == null) {
                        return;
                    }
                    controller.pause();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;

                // Any kind of focus gain calls resume, whatever state the controller was in
                // before.
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    Logger.d(TAG, "gain focus.");
                    if (null != controller) {
                        controller.resume();
                    }
                    break;
                default:
                    Logger.d(TAG, "unknow audio focus change");
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private void abandonAudioFocus() {
        Logger.d(TAG, "Abandon audio focus");
        // Nulls both the listener and audioManager, so the next requestAudioFocus fetches the
        // system service again and re-reads the maximum and current volume.
        if (audioManager != null && focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
            focusListener = null;
            audioManager = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private void requestAudioFocus() {
        Logger.d(TAG, "Request audio focus");
        // audioManager is re-fetched when null, because abandonAudioFocus clears it after giving
        // up focus.
        if (audioManager == null) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        if (focusListener == null) {
            focusListener = new AudioFocusListener();
        }
        // Requests long-term focus on the music stream, using the same listener instance that
        // abandonAudioFocus later passes back.
        int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Logger.d(TAG, "请求焦点失败. " + result);
        } else {
            Logger.d(TAG, "请求焦点结果. " + result);
        }
    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        // No start intent is handled here; commands arrive as broadcasts. The return value is the
        // default from Service.
        return super.onStartCommand(intent, flags, startId);
    }

    void updateCallback() {
        // Reports a not-playing state to the bound client. Without a callback it does nothing.
        if (callback != null) {
            callback.onStateChanged(false, 0, 5, 0);
        }
    }
}
