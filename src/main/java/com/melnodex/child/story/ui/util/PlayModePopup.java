/*
 * Popup for choosing a playback mode and a sleep timer, reached through one shared instance.
 * getInstance builds the popup according to the static detailMode flag, which selects the layout,
 * size and placement. performShow anchors it, each radio button routes through onModeSelected to
 * MainPlayController, and the button tints are repainted from the chosen sleep value. In detail
 * mode the host activity's window is dimmed while the popup is shown and restored when it is
 * dismissed.
 */
package com.melnodex.child.story.ui.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.App;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.media.data.PlayMode;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.controller.SleepTimer;
import app.display.DensityUtils;

public class PlayModePopup extends BasePopup implements View.OnClickListener {
    /**
     * Rebuilt only when the requested detail flag differs from the one this instance was built
     * with.
     */
    private static PlayModePopup instance;
    protected RadioGroup modeGroup;
    private RadioButton circleButton, singleButton;
    private RadioButton stop2Button, stop5Button, stop10Button;
    private static Activity activity;
    /**
     * The constructor reads this to choose the layout and size, so it must be set before
     * construction, as getInstance does.
     */
    private static boolean detailMode = false;

    /**
     * Does nothing when the host is MainActivity, so that screen is never dimmed.
     */
    private void setWindowAlpha(Float alpha) {
        Activity a = PlayModePopup.activity;
        if(a instanceof MainActivity){
            return;
        }

        WindowManager.LayoutParams lp =PlayModePopup.activity.getWindow().getAttributes();
        lp.alpha =  alpha;
        PlayModePopup.activity.getWindow().setAttributes(lp);
    }

    @SuppressLint("InflateParams")
    protected PlayModePopup(Context context) {
        // Detail mode fills the width and wraps its height; compact mode is a fixed 150x180 dp
        // box.
        super(context,
                LayoutInflater.from(context).inflate(detailMode ? R.layout.popwindow_playmode_detail : R.layout.popwindow_playmode, null),
                detailMode ? ViewGroup.LayoutParams.MATCH_PARENT : (DensityUtils.dpToPx(context, 150)),
                detailMode ? ViewGroup.LayoutParams.WRAP_CONTENT : (DensityUtils.dpToPx(context, 180))
        );
        super.setupWindow();
    }

    public static PlayModePopup getInstance(Activity ac, boolean detail) {
        // The layout is fixed at construction, so switching between compact and detail needs a new
        // instance. Repeated calls with the same flag reuse the popup and only replace the host
        // activity. The popup is built on the application context, not on the activity.
        if (instance == null || detail != detailMode) {
            detailMode = detail;
            instance = new PlayModePopup(App.getInstance());
        }

        activity = ac;
        return instance;
    }

    public static PlayModePopup obtain(Activity ac) {
        return getInstance(ac, false);
    }

    protected final void reset() {
    }

    /**
     * The sleep timer total doubles as the mode value: 2, 5 or 10 means a timer, and any other
     * value means no timer is set.
     */
    protected int getCurrentMode() {
        return SleepTimer.getInstance().getTotal();
    }

    private int normalColor = Color.parseColor("#3b424c");
    private int selectedColor = Color.parseColor("#00d3de");
    private int audioSelectedColor = Color.parseColor("#ff727f");

    /**
     * A timer button is highlighted when mode equals its value. Circle and single are highlighted
     * only when mode is 0, and PlaybackState.mPlayMode picks between them (0 circle, 1 single).
     * For example, mode 5 highlights only the 5 button, whatever the play mode.
     */
    public void updateModeButtons(int mode) {
        if (detailMode) {
            updateAudioModeButtons(mode);
            return;
        }

        Resources resources = App.getInstance().getResources();

        stop2Button.setTextColor(mode == 2 ? selectedColor : normalColor);
            stop2Button.setCompoundDrawablesWithIntrinsicBounds(
                resources.getDrawable(mode == 2 ? R.drawable.icon_playmode_2_pressed : R.drawable.icon_playmode_2_normal), null, null, null);

        stop5Button.setTextColor(mode == 5 ? selectedColor : normalColor);
        stop5Button.setCompoundDrawablesWithIntrinsicBounds(
                resources.getDrawable(mode == 5 ? R.drawable.icon_playmode_5_pressed : R.drawable.icon_playmode_5_normal), null, null, null);

        stop10Button.setTextColor(mode == 10 ? selectedColor : normalColor);
        stop10Button.setCompoundDrawablesWithIntrinsicBounds(
                resources.getDrawable(mode == 10 ? R.drawable.icon_playmode_10_pressed : R.drawable.icon_playmode_10_normal), null, null, null);

        boolean isCircleSelect = mode == 0 && PlaybackState.mPlayMode == 0;
        circleButton.setTextColor(isCircleSelect ? selectedColor : normalColor);
        circleButton.setCompoundDrawablesWithIntrinsicBounds(
                resources.getDrawable(isCircleSelect ? R.drawable.icon_playmode_circle_pressed : R.drawable.icon_playmode_circle_normal), null, null, null);

        boolean isSingleSelect = mode == 0 && PlaybackState.mPlayMode == 1;
        singleButton.setTextColor(isSingleSelect ? selectedColor : normalColor);
        singleButton.setCompoundDrawablesWithIntrinsicBounds(
                resources.getDrawable(isSingleSelect ? R.drawable.icon_playmode_single_pressed : R.drawable.icon_playmode_single_normal), null, null, null);
    }

    /**
     * Applies the same rules as updateModeButtons, but uses the audio drawables and
     * audioSelectedColor.
     */
    public void updateAudioModeButtons(int mode) {
        Resources resources = App.getInstance().getResources();

        stop2Button.setTextColor(mode == 2 ? audioSelectedColor : normalColor);
        stop2Button.setCompoundDrawablesWithIntrinsicBounds(
                resources.getDrawable(mode == 2 ? R.drawable.icon_playmode_2_pressed_audio : R.drawable.icon_playmode_2_normal_audio), null, null, null);

        stop5Button.setTextColor(mode == 5 ? audioSelectedColor : normalColor);
        stop5Button.setCompoundDrawablesWithIntrinsicBounds(
                resources.getDrawable(mode == 5 ? R.drawable.icon_playmode_5_pressed_audio : R.drawable.icon_playmode_5_normal_audio), null, null, null);

        stop10Button.setTextColor(mode == 10 ? audioSelectedColor : normalColor);
        stop10Button.setCompoundDrawablesWithIntrinsicBounds(
                resources.getDrawable(mode == 10 ? R.drawable.icon_playmode_10_pressed_audio : R.drawable.icon_playmode_10_normal_audio), null, null, null);

        boolean isCircleSelect = mode == 0 && PlaybackState.mPlayMode == 0;
        circleButton.setTextColor(isCircleSelect ? audioSelectedColor : normalColor);
        circleButton.setCompoundDrawablesWithIntrinsicBounds(
                resources.getDrawable(isCircleSelect ? R.drawable.icon_playmode_circle_pressed_audio : R.drawable.icon_playmode_circle_normal_audio), null, null, null);

        boolean isSingleSelect = mode == 0 && PlaybackState.mPlayMode == 1;
        singleButton.setTextColor(isSingleSelect ? audioSelectedColor : normalColor);
        singleButton.setCompoundDrawablesWithIntrinsicBounds(
                resources.getDrawable(isSingleSelect ? R.drawable.icon_playmode_single_pressed_audio : R.drawable.icon_playmode_single_normal_audio), null, null, null);
    }

    @Override
    protected void refreshSelection() {
        int checkedMode = getCurrentMode();

        // The default branch covers 0 and every other total, so one radio button is always
        // checked. Unlike updateModeButtons, an unrecognised nonzero total still checks circle or
        // single here.
        switch (checkedMode) {
            case 2:
                modeGroup.check(R.id.play_mode_stop_2_btn);
                break;
            case 5:
                modeGroup.check(R.id.play_mode_stop_5_btn);
                break;
            case 10:
                modeGroup.check(R.id.play_mode_stop_10_btn);
                break;
            default:
                if (PlaybackState.mPlayMode == 0) {
                    modeGroup.check(R.id.play_mode_circle_btn);
                } else {
                    modeGroup.check(R.id.play_mode_single_btn);
                }
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Drops the reference to the activity so the static field does not keep it alive. show
        // must therefore follow a fresh getInstance call.
        activity = null;
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        // Undoes the dimming that performShow applies in detail mode.
        setWindowAlpha(1f);
    }

    @Override protected void initViews(View contentView) {
        circleButton = contentView.findViewById(R.id.play_mode_circle_btn);
        singleButton = contentView.findViewById(R.id.play_mode_single_btn);
        stop2Button = contentView.findViewById(R.id.play_mode_stop_2_btn);
        stop5Button = contentView.findViewById(R.id.play_mode_stop_5_btn);
        stop10Button = contentView.findViewById(R.id.play_mode_stop_10_btn);
        circleButton.setOnClickListener(modeClickListener);
        singleButton.setOnClickListener(modeClickListener);
        stop2Button.setOnClickListener(modeClickListener);
        stop5Button.setOnClickListener(modeClickListener);
        stop10Button.setOnClickListener(modeClickListener);

        modeGroup = contentView.findViewById(R.id.content_group);

        // The tints are painted from the current timer total. refreshSelection sets the radio
        // check separately.
        updateModeButtons(SleepTimer.getInstance().getTotal());
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void performShow(View anchor) {
        // Detail mode sits at the bottom of the anchor's window and dims the host to 0.8 alpha.
        // Compact mode drops down from the anchor, shifted 48 dp to the left.
        if (detailMode) {
            showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
            setWindowAlpha(0.8f);
        } else {
            showAsDropDown(anchor, DensityUtils.dpToPx(-48), DensityUtils.dpToPx(0));
        }
    }

    /**
     * Maps the enum to the 0/1 convention that PlaybackState.mPlayMode uses, then repaints from
     * sleepTime, since SleepTimer is not read again here.
     */
    protected void changePlayMode(int sleepTime, PlayMode playMode) {
        MainPlayController.getInstance().applySleepSetting(sleepTime, playMode == PlayMode.CIRCLE ? 0 : 1);
        updateModeButtons(sleepTime);
    }

    /**
     * Every timer option also forces circular playback, while circle and single clear the timer
     * with 0. The popup closes after any tap, including one with an id not listed here.
     */
    protected void onModeSelected(int buttonId) {
        switch (buttonId) {
            case R.id.play_mode_circle_btn:
                changePlayMode(0, PlayMode.CIRCLE);
                break;
            case R.id.play_mode_single_btn:
                changePlayMode(0, PlayMode.SINGLE);
                break;
            case R.id.play_mode_stop_2_btn:
                changePlayMode(2, PlayMode.CIRCLE);
                break;
            case R.id.play_mode_stop_5_btn:
                changePlayMode(5, PlayMode.CIRCLE);
                break;
            case R.id.play_mode_stop_10_btn:
                changePlayMode(10, PlayMode.CIRCLE);
                break;
        }

        dismiss();
    }

    protected View.OnClickListener modeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onModeSelected(v.getId());
        }
    };
}
