/*
 * Drives the tablet playback bar. It shows the title, artist, "position | duration" text and a
 * seek bar scaled to 0..seekMax from StoryPlayback callbacks. It turns button clicks into
 * controller calls or popups, and turns a finished drag into a seek broadcast. The callbacks share
 * duration, position, the current bean and the buffer fields. The isSeeking flag stops playback
 * updates from moving the bar while the user drags it. bindViews must run before any callback
 * arrives, because several methods use the views without a null check.
 */
package com.melnodex.child.story.ui.tablet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.media.StoryPlayback;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.controller.SleepTimer;
import com.melnodex.child.story.ui.tablet.popup.MorePopup;
import com.melnodex.child.story.ui.tablet.popup.PlaylistPopup;
import com.melnodex.child.story.ui.tablet.popup.PlayModePopup;
import com.melnodex.child.story.ui.util.ActionThrottle;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.ui.utils.ViewUtils;
import com.melnodex.ui.widget.DuoImageView;

import java.util.List;

public class TabletPlayControl implements StoryPlayback.PlaybackCallbacks, View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    private static final String TAG = "TabletPlayControl";
    /**
     * Used for popups and controller lookups. getContext falls back to MainActivity.Instance when
     * this is null.
     */
    private Activity activity;

    private TextView timeView;
    private TextView titleView;
    private TextView subtitleView;
    private SeekBar seekBar;
    /**
     * True from the start of a touch on the seek bar until its release. While it is set,
     * updateProgress leaves the bar and time text alone, so playback updates do not overwrite the
     * user's drag.
     */
    private boolean isSeeking;
    /**
     * Track length in the same unit as position; both are formatted by formatMillis and used to
     * convert bar steps into positions.
     */
    private long duration;
    private long position;
    private DuoImageView playPauseButton;
    private DuoImageView playModeButton;
    private CommonBean currentBean;

    /**
     * Bar range is 0..200, so each step is duration/200. For a duration of 200000, one step is
     * 1000.
     */
    private final int seekMax = 200;

    public TabletPlayControl(Activity activity) {
        this.activity = activity;
    }

    /**
     * Bind a click listener to a resource ID.
     */
    private DuoImageView bindClickButton(View root, int resId) {
        DuoImageView view = (DuoImageView) root
                .findViewById(resId);
        if (view != null)
            view.setOnClickListener(this);
        return view;
    }

    /**
     * With no current bean it shows placeholder title, subtitle and zero times. In both cases it
     * then redraws the play-mode icon.
     */
    private void refreshInfo() {
        if (currentBean == null) {
            ViewUtils
                    .setText(titleView, "童谣盒子");
            ViewUtils.setText(subtitleView, "童谣盒子");
            ViewUtils.setText(timeView, "00:00 | 00:00");
        } else {
            ViewUtils.setText(titleView, currentBean.title);
            ViewUtils.setText(subtitleView, currentBean.artist);
            ViewUtils.setText(timeView, formatTimeText());
        }

        updatePlayModeIcon(PlaybackState.mPlayMode);
    }

    private void resetProgress() {
        if (seekBar != null) {
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
        }
        ViewUtils.setText(timeView, "00:00 | 00:00");
    }

    /**
     * A seek is requested by broadcast, with "local" set to false and the target position narrowed
     * to int under "pos". This class does not perform the seek itself.
     */
    private void sendSeekBroadcast(int seekTo) {
        Intent it = new Intent("melnodex.child.story.seek");
        it.putExtra("local", false);
        it.putExtra("pos", seekTo);
        getContext().sendBroadcast(it);
    }

    private void updatePlayPauseIcon(boolean isPlaying) {
        if (playPauseButton == null) {
            return;
        }
        if (isPlaying) {
            playPauseButton.setStatusImage("tablet_playctr_pause");
        } else {
            playPauseButton.setStatusImage("tablet_playctr_play");
        }
    }


    /**
     * Prefers the activity passed to the constructor and falls back to the static main-activity
     * instance.
     */
    private Context getContext() {
        if (activity != null) {
            return activity;
        }
        return MainActivity.Instance;
    }

    private String formatTimeText() {
        return app.codec.DateTextUtils.formatMillis(position) + " | " + app.codec.DateTextUtils.formatMillis(duration);
    }

    private String formatPositionText(long pos) {
        return app.codec.DateTextUtils.formatMillis(pos) + " | " + app.codec.DateTextUtils.formatMillis(duration);
    }

    /**
     * The seek bar is used without a null check, so the layout must contain it. Only the
     * play/pause and play-mode buttons are kept, because their icons change later; the other
     * buttons only need the click listener.
     */
    public void bindViews(View root) {
        timeView = ViewUtils.findTextView(root, R.id.tablet_item_time);
        titleView = ViewUtils.findTextView(root, R.id.tablet_item_title);
        subtitleView = ViewUtils.findTextView(root, R.id.tablet_item_subtitle);

        seekBar = root.findViewById(R.id.tablet_player_seekbar);
        seekBar.setMax(seekMax);
        seekBar.setOnSeekBarChangeListener(this);

        playPauseButton = bindClickButton(root, R.id.tablet_play_pause_btn);
        bindClickButton(root, R.id.tablet_play_next_btn);
        bindClickButton(root, R.id.tablet_playctr_more);
        bindClickButton(root, R.id.tablet_play_pre_btn);
        bindClickButton(root, R.id.tablet_play_list);

        playModeButton = bindClickButton(root, R.id.tablet_lyric_playmode);
    }

    /**
     * An active sleep-timer total of 2, 5 or 10 takes priority and shows its own icon. Otherwise
     * the icon comes from PlaybackState.mPlayMode, not from the argument: 0 gives the circle icon
     * and any other value gives the single icon. playModeButton must already be bound.
     */
    public void updatePlayModeIcon(int playMode) {
        int time = SleepTimer.getInstance().getTotal();
        switch (time) {
            case 2:
                playModeButton
                        .setImageResource(R.drawable.tablet_icon_stop_2_selected);
                break;
            case 5:
                playModeButton
                        .setImageResource(R.drawable.tablet_icon_stop_5_selected);
                break;
            case 10:
                playModeButton
                        .setImageResource(R.drawable.tablet_icon_stop_10_selected);
                break;
            default:
                if (PlaybackState.mPlayMode == 0) {
                    playModeButton
                            .setImageResource(R.drawable.tablet_icon_play_mode_circle_selected);
                } else {
                    playModeButton
                            .setImageResource(R.drawable.tablet_icon_play_mode_single_selected);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tablet_play_pause_btn:
                MainPlayController.getInstanceForContext(activity).togglePlayPause();
                break;
            case R.id.tablet_play_next_btn:
                MainPlayController.getInstanceForContext(activity).playNext();
                break;
            case R.id.tablet_playctr_more:
                MorePopup
                        .getInstance(activity).show(v);
                break;
            case R.id.tablet_play_pre_btn:
                MainPlayController.getInstanceForContext(activity).playPrevious();
                break;
            case R.id.tablet_play_list:
                // An empty or null chapter list shows a toast and opens no playlist popup.
                List<CommonBean> list = PlaybackState.mChapterList;
                if (list == null || list.size() == 0) {
                    ToastUtils2.show("暂无播放内容");
                    return;
                }
                PlaylistPopup.getInstance(activity).show(v);
                break;
            case R.id.tablet_lyric_playmode:
                PlayModePopup.getInstance(activity).show(v);
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (duration <= 0 || !fromUser) {
            return;
        }

        if (isSeeking) {
            long time = progress * duration / seekMax;
            timeView.setText(formatPositionText(time));
        } else if (position > 0) {
            timeView.setText(formatPositionText(position));
        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Releases are throttled under the key "onStopTrackingTouch" with an interval of 1000. A
        // release rejected by the throttle sends no seek, but isSeeking is still cleared below.
        if (ActionThrottle.checkInterval("onStopTrackingTouch", 1000)) {
            int progress = seekBar.getProgress();
            int buffer = seekBar.getSecondaryProgress();
            // A seek is sent only when the drop point is inside the buffered part of the bar. The
            // four branches send the same target and differ only in the log text. For example,
            // progress 100 with duration 180000 seeks to 90000.
            if (progress < buffer) {
                long gotoPos = duration * progress / seekMax;
                if (bufferedPosition == bufferLength) {
                    // 已经缓冲完毕了
                    sendSeekBroadcast((int) gotoPos);
                    Logger.debug(TAG, "sendSeekEvent 5");

                } else if (!buffering
                        && ((buffer - progress) * bufferLength / seekMax <= AppConstants.BUFFER_PAUSE_LEN)) {
                    sendSeekBroadcast((int) gotoPos);
                    Logger.debug(TAG, "sendSeekEvent 1");

                } else if (buffering
                        && ((buffer - progress) * bufferLength / seekMax >= AppConstants.BUFFER_RESUME_LEN)) {
                    sendSeekBroadcast((int) gotoPos);
                    Logger.debug(TAG, "sendSeekEvent 2");

                } else {
                    sendSeekBroadcast((int) gotoPos);
                    Logger.debug(TAG, "sendSeekEvent 3");
                }
            } else if (progress == seekMax) {
                sendSeekBroadcast((int) duration);
                Logger.debug(TAG, "sendSeekEvent 4");
            }
        }
        isSeeking = false;
    }

    /**
     * Buffer state read by onStopTrackingTouch. When bufferedPosition equals bufferLength, the
     * stream counts as fully buffered.
     */
    private long bufferLength = 0;
    private long bufferedPosition = 0;
    private boolean buffering = false;

    /**
     * Writes to the views directly rather than through ViewUtils, so the views must be bound and
     * bean must not be null.
     */
    @Override
    public void onBookChanged(boolean hasNext, final CommonBean bean) {
        titleView.setText(bean.title);
        subtitleView.setText(bean.artist);
        timeView.setText("00:00 | 00:00");
    }

    /**
     * Stores a full playback snapshot, then redraws the play/pause icon and the text from it.
     */
    @Override
    public void onPlayRecord(CommonBean bean, long totalTime, long currPos, long bufPos,
                            long completelyPos, boolean playing, boolean selfPlay) {
        currentBean = bean;
        duration = totalTime;
        position = currPos;
        updatePlayPauseIcon(playing);

        refreshInfo();
    }

    /**
     * Keeps the stored duration and moves only the position.
     */
    @Override
    public void onTimeUpdate(boolean hasNext, long pos) {
        updateProgress(duration, pos);
    }


    /**
     * duration is stored even when the method returns early. Updates are ignored when the total is
     * not positive, during a drag, or before binding. For example, position 90000 with duration
     * 180000 gives 90000*200/180000 = 100. The multiplication is done in long before dividing, so
     * large positions do not overflow.
     */
    public void updateProgress(long total, long current) {
        duration = total;
        if (total <= 0) {
            return;
        }
        if (isSeeking) {
            return;
        }
        if (seekBar == null) {
            return;
        }
        position = current;
        if (total > 0 && current >= 0) {
            String strTime = app.codec.DateTextUtils.formatMillis(position) + " | " + app.codec.DateTextUtils.formatMillis(duration);
            ViewUtils.setText(timeView, strTime);

            int progress = (int) (position * seekMax / duration);
            seekBar.setProgress(progress);
        } else {
            seekBar.setProgress(0);
        }
    }

    /**
     * When fully buffered the bar is set straight to seekMax, because integer division can fall
     * short of it. For example, 999 of 1000 gives 199, not 200. The seek bar must already be
     * bound.
     */
    public void updateBufferProgress(long total, long current) {
        bufferLength = total;
        bufferedPosition = current;
        if (total > 0 && current >= 0) {
            int progress = (total == current) ? seekMax : (int) (current * seekMax / total);
            seekBar.setSecondaryProgress(progress);
        } else {
            seekBar.setSecondaryProgress(0);
        }
    }

    @Override
    public void onPauseChanged(boolean pause) {
        updatePlayPauseIcon(!pause);
    }

    @Override
    public void onPlayEnd(boolean complete, long bufLen) {
        // Only the buffer length is kept; it is used later by onSeekComplete and the seek checks.
        bufferLength = bufLen;
    }

    @Override
    public void onSeekComplete(boolean complete, long bufPos) {
        // Reuses the last stored buffer length with the buffered position reported after the seek.
        updateBufferProgress(bufferLength, bufPos);
    }

    @Override
    public void onStateChanged(boolean noLyric, int from, int pos, int end) {
    }

    @Override
    public void onBuffering(boolean loading) {
    }

    @Override
    public void onPrepared(boolean local, long total) {
        duration = total;
    }

    @Override
    public void onChapterChanged(boolean ready, CommonBean bean, long duration) {
        // The reset is posted through MessageManager rather than run inline inside the callback.
        MessageManager.getInstance().post(new MessageManager.MessageCallback2() {
            @Override
            public void invoke() {
                resetProgress();
            }
        });
    }

    @Override
    public void onStop() {
        resetProgress();
    }
}
