/*
 * Record button bar that inflates its own icons, forwards their clicks to a RecordListener, and
 * switches which icons show through three states. startRecording enters RECORDING and runs a Timer
 * that adds 20 ms per tick and, on the UI thread, fills the circular indicator as a percentage of
 * maxRecordTime; endRecording enters END and cancels the Timer. Once the count passes the limit,
 * every later tick calls onMaxTimeReached, so the callback repeats until the listener ends the
 * recording or the timer is stopped.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.utils.ShareHelper;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.Timer;
import java.util.TimerTask;

public class RecordAudioController extends ConstraintLayout implements View.OnClickListener {
    private ImageView playPauseIcon;
    private ImageView recordIcon;
    private CircularProgressIndicator progressIndicator;
    private ImageView nextPageIcon;
    private ImageView readOkIcon;
    private ImageView leftAnimIcon;
    private ImageView rightAnimIcon;
    private Timer timer;
    /**
     * Default limit of 60 seconds in milliseconds.
     */
    private int maxRecordTime = 60 * 1000;
    /**
     * Written on the Timer thread and read in the posted UI runnable.
     */
    private int elapsedTime = 0;
    private RecordListener listener;

    public RecordAudioController(@NonNull Context context) {
        super(context);
        initViews();
    }

    public RecordAudioController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RecordAudioController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public RecordAudioController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    public void setMaxRecordTime(int timeInMs) {
        // Values of 60000 or less are ignored, so the limit never drops below the default: 30000
        // leaves it unchanged, 90000 replaces it.
        if (timeInMs > 60 * 1000) {
            this.maxRecordTime = timeInMs;
        }
    }

    public int getMaxRecordTime() {
        return maxRecordTime;
    }

    public void setBigIcon(){
        nextPageIcon.setImageResource(R.drawable.next_big);
    }
    public void stopTimer(){
        if (timer != null) {
            // Unlike endRecording, this also drops the reference, so a later startRecording has
            // nothing to cancel.
            timer.cancel();
            timer = null;
        }
    }

    private void initViews(){
        // Attaching to this layout makes the inflated icons its children, so findViewById below
        // finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_record_controller, this, true);
        playPauseIcon = findViewById(R.id.iv_play_or_pause);
        recordIcon = findViewById(R.id.iv_record_audio);
        progressIndicator = findViewById(R.id.progress_record);
        nextPageIcon = findViewById(R.id.iv_next_page);
        readOkIcon = findViewById(R.id.iv_book_read_ok);
        leftAnimIcon = findViewById(R.id.iv_anim_recording_left);
        rightAnimIcon = findViewById(R.id.iv_anim_recording_right);
        playPauseIcon.setOnClickListener(this);
        recordIcon.setOnClickListener(this);
        progressIndicator.setOnClickListener(this);
        nextPageIcon.setOnClickListener(this);
        readOkIcon.setOnClickListener(this);
        // Starts idle with every other icon hidden and the record icon animated.
        setRecordStatus(RecordStatus.Prepare, false);
        ShareHelper.startAnim(recordIcon);
    }

    public void setRecordStatus(RecordStatus status, boolean lastPage) {
        switch (status) {
            case Prepare:
                playPauseIcon.setVisibility(GONE);
                // The animate flag of setProgress exists only from API 24; older devices use the
                // single-argument form.
                if(Build.VERSION.SDK_INT >= 24){
                    progressIndicator.setProgress(0, false);
                }
                else
                    progressIndicator.setProgress(0);
                progressIndicator.setVisibility(GONE);
                nextPageIcon.setVisibility(GONE);
                readOkIcon.setVisibility(GONE);
                leftAnimIcon.setVisibility(GONE);
                rightAnimIcon.setVisibility(GONE);
                break;
            case RECORDING:
                playPauseIcon.setVisibility(GONE);
                if(Build.VERSION.SDK_INT >= 24){
                    progressIndicator.setProgress(0, false);
                }
                else
                    progressIndicator.setProgress(0);
                progressIndicator.setVisibility(VISIBLE);
                nextPageIcon.setVisibility(GONE);
                readOkIcon.setVisibility(GONE);
                leftAnimIcon.setVisibility(VISIBLE);
                rightAnimIcon.setVisibility(VISIBLE);
                // Both anim icons must hold an AnimationDrawable in the layout, or this cast
                // throws.
                AnimationDrawable animLeft = (AnimationDrawable) leftAnimIcon.getDrawable();
                AnimationDrawable animRight = (AnimationDrawable) rightAnimIcon.getDrawable();
                animLeft.start();
                animRight.start();
                break;
            case END:
                playPauseIcon.setVisibility(VISIBLE);
                playPauseIcon.setImageResource(R.drawable.ic_play_audio);
                progressIndicator.setVisibility(GONE);
                // On the last page the finish icon replaces the next-page icon.
                if (lastPage) {
                    nextPageIcon.setVisibility(GONE);
                    readOkIcon.setVisibility(VISIBLE);
                } else {
                    nextPageIcon.setVisibility(VISIBLE);
                    readOkIcon.setVisibility(GONE);
                }
                leftAnimIcon.setVisibility(GONE);
                rightAnimIcon.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    public void startRecording() {
        setRecordStatus(RecordStatus.RECORDING, false);
        // A previous Timer is cancelled first so two never tick into the same counter.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // First tick after 20 ms, then every 20 ms, matching the 20 added per tick.
        timer.schedule(new ProgressTask(), 20, 20);
        elapsedTime = 0;
        ShareHelper.stopAnim(recordIcon);
        // Resets the scale to 1 once the record icon's animation is stopped.
        recordIcon.setScaleX(1.0f);
        recordIcon.setScaleY(1.0f);
    }

    public void endRecording(boolean lastPage) {
        setRecordStatus(RecordStatus.END, lastPage);
        if (timer != null) {
            // The cancelled Timer stays referenced; startRecording replaces it.
            timer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_record_audio) {
            if (listener != null) {
                listener.onRecordClicked();
            }
        } else if (id == R.id.iv_play_or_pause) {
            if (listener != null) {
                listener.onPlayPauseClicked();
            }
        } else if (id == R.id.iv_next_page) {
            if (listener != null) {
                listener.onNextPageClicked();
            }
            // Moving to the next page starts the record icon's animation again, as in the idle
            // state.
            ShareHelper.startAnim(recordIcon);
        } else if (id == R.id.iv_book_read_ok) {
            if (listener != null) {
                listener.onReadOkClicked();
            }
        }
    }

    public void setLastPage() {
        // Changes only these two icons, not the state.
        nextPageIcon.setVisibility(GONE);
        readOkIcon.setVisibility(VISIBLE);
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    public interface RecordListener {
        void onRecordClicked();

        void onPlayPauseClicked();

        void onNextPageClicked();

        void onReadOkClicked();

        void onMaxTimeReached();
    }

    /**
     * Runs on the Timer's background thread; only the counter update happens there, and all view
     * work is posted.
     */
    public class ProgressTask extends TimerTask {
        @Override
        public void run() {
            elapsedTime += 20;
            post(new Runnable() {
                @Override
                public void run() {
                    // E.g. 30000 ms of 60000 gives 0.5, passed to the indicator as 50.
                    float progress = (elapsedTime * 1.0f) / maxRecordTime;
                    Log.i("progress", "" + progress);
                    if(Build.VERSION.SDK_INT >= 24){
                        progressIndicator.setProgress((int)(progress*100), true);
                    }
                    else
                        progressIndicator.setProgress((int)(progress*100));
                    // Fires on each tick after the limit until the Timer is cancelled; with 60000
                    // the first call comes at 60020.
                    if (elapsedTime > maxRecordTime && listener != null) {
                        listener.onMaxTimeReached();
                    }
                }
            });
        }
    }

    public static enum RecordStatus {
        Prepare,
        RECORDING,
        END;
    }

    public RecordListener getListener() {
        return listener;
    }
}
