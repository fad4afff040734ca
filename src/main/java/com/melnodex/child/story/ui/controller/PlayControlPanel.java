/*
 * Drives the player control bar: a title, a time text, a seek bar from 0 to 200 with a secondary
 * buffer track, and play/pause and play-mode buttons. It receives StoryPlayback callbacks that
 * update duration, position and buffer lengths and redraw the views. Clicks go to
 * MainPlayController, to a playlist dialog or to the play-mode popup. Releasing the seek bar sends
 * a seek broadcast with the new position. The tracking flag is set while the user drags, and keeps
 * progress updates from moving the thumb. bindViews must run before callbacks that touch views
 * without a null check, such as updateBuffer and onBookChanged.
 */
package com.melnodex.child.story.ui.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.media.StoryPlayback;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.ui.util.ActionThrottle;
import com.melnodex.child.story.ui.util.PlayModePopup;
import com.melnodex.child.story.ui.view.popup.PlaylistDialog;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.ui.utils.ViewUtils;
import com.melnodex.ui.widget.DuoImageView;

import app.codec.DateTextUtils;

public class PlayControlPanel implements StoryPlayback.PlaybackCallbacks, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "FrgPlayCtrl";
    /**
     * Resolution of the seek bar; progress p stands for p * duration / 200 milliseconds.
     */
    private final int seekMax = 200;

    private TextView titleView, timeView;
    private DuoImageView playPauseButton, playModeButton;
    private SeekBar seekBar;
    private Activity activity;
    private boolean tracking;
    private long duration, position;
    private CommonBean currentBean;
    private PlaylistDialog panel;

    private boolean bufferPaused = false; // 缓冲状态

    private long fullLength = 0L;
    private long bufferedLength = 0L;

    public PlayControlPanel(Activity activity) {
        this.activity = activity;
    }

    public void bindViews(View rootView) {
        titleView = ViewUtils.findTextView(rootView, R.id.item_title);
        timeView = ViewUtils.findTextView(rootView, R.id.item_subtitle);
        seekBar = rootView.findViewById(R.id.player_seekbar);
        seekBar.setMax(seekMax);
        seekBar.setOnSeekBarChangeListener(this);
        playPauseButton = findButton(rootView, R.id.play_pause_btn);
        // These buttons only need their click listener wired up, so the returned views are not
        // kept.
        findButton(rootView, R.id.play_next_btn);
        findButton(rootView, R.id.btn_show_lyric);
        findButton(rootView, R.id.btn_close_lyric);
        findButton(rootView, R.id.play_list);
        playModeButton = findButton(rootView, R.id.lyric_playmode);
    }

    /**
     * 刷新播放时间
     */
    public void onPlayProgress(long duration, long position) {
        // The duration is stored even when it is 0 or less, so later seek-bar handlers see an
        // unknown length and do nothing.
        this.duration = duration;
        if (duration <= 0) {
            return;
        }

        // 拖动的时候不处理
        if (tracking) {
            return;
        }
        if (seekBar == null) {
            return;
        }

        this.position = position;
        if (duration > 0 && position >= 0) {
            String progressText = DateTextUtils.formatMillis(this.position) + " | " + DateTextUtils.formatMillis(this.duration);
            ViewUtils.setText(timeView, progressText);
            // The multiplication happens in long before the division; for example, position 45000
            // of duration 180000 gives 45000 * 200 / 180000 = 50.
            int progress = (int) (this.position * seekMax / this.duration);
            this.seekBar.setProgress(progress);
        } else {
            seekBar.setProgress(0);
        }
    }

    /**
     * 更新缓冲信息
     */
    public void updateBuffer(long fullLength, long bufferedLen) {
        this.fullLength = fullLength;
        bufferedLength = bufferedLen;

        if (fullLength <= 0 || bufferedLen < 0) {
            seekBar.setSecondaryProgress(0);
        } else {
            // For example, 250000 buffered of 1000000 gives 50 out of 200.
            int percent = (int) (bufferedLen * seekMax / fullLength);

            if (fullLength == bufferedLen) {
                percent = seekMax;
            }

            seekBar.setSecondaryProgress(percent);
        }
    }

    /**
     * 更新播放icon
     */
    public void updatePlayModeIcon() {
        // A sleep-timer total of 2, 5 or 10 shows the matching stop-after icon; any other total
        // shows the circle icon when mPlayMode is 0 and the single icon otherwise.
        int timerTotal = SleepTimer.getInstance().getTotal();
        switch (timerTotal) {
            case 2:
                // 2 集 停
                playModeButton.setImageResource(R.drawable.icon_playmode_2_normal);
                break;
            case 5:
                // 5 集 停
                playModeButton.setImageResource(R.drawable.icon_playmode_5_normal);
                break;
            case 10:
                // 10 集 停
                playModeButton.setImageResource(R.drawable.icon_playmode_10_normal);
                break;
            case 0:
            default:
                // 默认,顺序，单曲 模式
                if (PlaybackState.mPlayMode == 0) {
                    playModeButton.setImageResource(R.drawable.icon_playmode_circle_normal);
                } else {
                    playModeButton.setImageResource(R.drawable.icon_playmode_single_normal);
                }
                break;
        }
    }

    public void setLyricVisible(boolean show) {

    }

    public void showLyricPanel() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_pause_btn:
                MainPlayController.getInstanceForContext(activity).togglePlayPause();
                break;
            case R.id.play_next_btn:
                MainPlayController.getInstanceForContext(activity).playNext();
                break;
            case R.id.btn_show_lyric:
                showLyricPanel();
                break;
            case R.id.btn_close_lyric:
                setLyricVisible(false);
                break;
            case R.id.play_list:
                // A null or empty chapter list shows a toast instead of opening the dialog.
                if (PlaybackState.mChapterList == null || PlaybackState.mChapterList.size() == 0) {
                    ToastUtils2.show("暂无播放内容");
                } else {
                    getPlaylistDialog().show();
                }
                break;
            case R.id.lyric_playmode:
                PlayModePopup.obtain(activity).show(v);
                break;
        }
    }

    private String formatProgressText(long progress) {
        return DateTextUtils.formatMillis(progress) + " | " + DateTextUtils.formatMillis(duration);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Without a known duration there is no time to show for the thumb.
        if (duration <= 0) {
            return;
        }

        if (fromUser) {
            if (tracking) {
                // While dragging, the text previews the target; for example, progress 50 of 200
                // with a duration of 180000 previews 45000 ms.
                long progressTime = progress * duration / seekMax;
                timeView.setText(formatProgressText(progressTime));
            } else {
                if (position > 0) {
                    timeView.setText(formatProgressText(position));
                }
            }
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // A seek is sent only when ActionThrottle.checkInterval lets this key through with a 1000
        // window. tracking is cleared either way, so progress updates resume.
        if (ActionThrottle.checkInterval("onStopTrackingTouch", 1000)) {
            int cur = seekBar.getProgress();
            int buffer = seekBar.getSecondaryProgress();

            // 只在已缓冲的范围内发送sendSeekEvent
            if (cur < buffer) {
                // For example, duration 180000 and thumb 150 give 135000.
                long newPos = duration * cur / seekMax;

                // 缓冲100%的情况
                if (bufferedLength == fullLength) {
                    sendSeekEvent((int) newPos);
                    Logger.d(TAG, "sendSeekEvent 5");
                } else if (!bufferPaused && (buffer - cur) * fullLength / seekMax <= AppConstants.BUFFER_PAUSE_LEN) {
                    sendSeekEvent((int) newPos);
                    Logger.d(TAG, "sendSeekEvent 1");
                } else if (bufferPaused && (buffer - cur) * fullLength / seekMax >= AppConstants.BUFFER_RESUME_LEN) {
                    sendSeekEvent((int) newPos);
                    Logger.d(TAG, "sendSeekEvent 2");
                } else {
                    sendSeekEvent((int) newPos);
                    Logger.d(TAG, "sendSeekEvent 3");
                }
            } else {
                // 拖动的进度超过缓冲进度
                if (cur == 200) {
                    sendSeekEvent((int) duration);
                    Logger.d(TAG, "sendSeekEvent 4");
                }
            }
        }
        tracking = false;
    }

    /**
     * The position is narrowed to an int of milliseconds, and "local" is always false for seeks
     * from this bar.
     */
    private void sendSeekEvent(int newPos) {
        Intent seek = new Intent("melnodex.child.story.seek");
        seek.putExtra("local", false);
        seek.putExtra("pos", newPos);
        getContext().sendBroadcast(seek);
    }

    @Override
    public void onPauseChanged(boolean isPause) {
        updatePlayIcon(!isPause);
    }

    @Override
    public void onStop() {
        resetProgress();
    }

    @Override
    public void onSeekComplete(boolean auto, long dataLenInPlayStart) {
        // Keeps the known full length and takes the data length at the start of playback as the
        // buffered amount.
        updateBuffer(fullLength, dataLenInPlayStart);
    }

    @Override
    public void onTimeUpdate(boolean auto, long position) {
        // Uses the duration stored last, from onPrepared, onPlayRecord or onPlayProgress.
        onPlayProgress(duration, position);
    }

    @Override
    public void onBuffering(boolean isPaused) {

    }

    @Override
    public void onPrepared(boolean auto, long duration) {
        this.duration = duration;
    }

    @Override
    public void onStateChanged(boolean realTime, int what, int extra, int arg2) {

    }

    @Override
    public void onBookChanged(boolean auto, CommonBean curResBean) {
        titleView.setText(curResBean.title);
        timeView.setText("00:00 | 00:00");
    }

    @Override
    public void onPlayRecord(CommonBean curResBean, long duration, long curPosition, long bufferedPosition, long bufferedLength, boolean isPlaying, boolean isPause) {
        currentBean = curResBean;
        this.duration = duration;
        this.position = curPosition;
        updatePlayIcon(isPlaying);
        refreshTitleAndTime();
    }

    @Override
    public void onChapterChanged(boolean doNext, CommonBean last, long lastPosition) {
        // The progress reset is posted through MessageManager instead of running inside the
        // callback.
        MessageManager.getInstance().post(new MessageManager.MessageCallback2() {
            @Override
            public void invoke() {
                resetProgress();
            }
        });
    }

    @Override
    public void onPlayEnd(boolean updateFullLen, long fullLength) {
        this.fullLength = fullLength;
    }

    private void refreshTitleAndTime() {
        if (currentBean == null) {
            // With no current bean, the placeholder title and a zero time are shown.
            ViewUtils.setText(titleView, "童谣乐园");
            ViewUtils.setText(timeView, "00:00 | 00:00");
        } else {
            ViewUtils.setText(titleView, currentBean.title);
            ViewUtils.setText(timeView, formatTimeText());
        }

        // 更新播放模式icon
        updatePlayModeIcon();
    }

    private void updatePlayIcon(boolean isPlaying) {
        if(playPauseButton == null){
            return;
        }
        if (isPlaying) {
            playPauseButton.setStatusImage("playctr_pause");
        } else {
            playPauseButton.setStatusImage("playctr_play");
        }
    }

    private String formatTimeText() {
        return DateTextUtils.formatMillis(position) + " | " + DateTextUtils.formatMillis(duration);
    }

    private void resetProgress() {
        if (seekBar != null) {
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
        }
        ViewUtils.setText(timeView, "00:00 | 00:00");
    }

    private DuoImageView findButton(View rootView, int partResId) {
        DuoImageView view = rootView.findViewById(partResId);
        if(view != null ) {
            view.setOnClickListener(this);
        }
        return view;
    }

    private Context getContext() {
        // Falls back to MainActivity.Instance when no activity was given.
        return activity != null ? activity : MainActivity.Instance;
    }

    /**
     * The dialog is built on first use and reused after that. It sits at the bottom, spans the
     * full screen width and takes two thirds of the screen height.
     */
    protected PlaylistDialog getPlaylistDialog() {
        if (panel == null) {
            panel = new PlaylistDialog(activity, R.style.PlaylistDialog);
            final Window window = panel.getWindow(); // 得到对话框
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.mypopwindow_anim_style); // 设置窗口弹出动画
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = AppEnvironment.WIDTH;
            wl.height = AppEnvironment.HEIGHT * 2 / 3;
            window.setAttributes(wl);
        }
        return panel;
    }
}
