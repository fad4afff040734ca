/*
 * A tablet popup for picking how playback continues: loop the list, repeat one item, or stop after
 * 2, 5 or 10. Only one popup is ever built, on the application context. The constructor calls
 * BasePopup.setupWindow, which calls initViews. initViews gives the five radio buttons their icons
 * and a shared click listener, then looks up the group. Each time the popup is shown,
 * refreshSelection checks the button that matches the SleepTimer total and
 * PlaybackState.mPlayMode. A tap turns the button id into a stop value and a PlayMode, passes them
 * to MainPlayController.applySleepSetting, then dismisses the popup.
 */
package com.melnodex.child.story.ui.tablet.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.media.data.PlayMode;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.controller.SleepTimer;
import app.display.DensityUtils;
import com.melnodex.child.story.ui.util.BasePopup;
import com.melnodex.ui.utils.DrawableUtils;

public class PlayModePopup extends BasePopup implements OnClickListener {

    /**
     * Built lazily by getInstance and reused after that.
     */
    private static PlayModePopup instance = null;

    /**
     * Attached to every mode button by setupModeButton, so taps go to handleSelection with the
     * button id. The popup's own onClick method is not what the buttons call.
     */
    protected OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            handleSelection(id);
        }
    };

    /**
     * Static and overwritten on every getInstance call. performShow and savePlayMode read it, so
     * getInstance must be called before the popup is shown or a choice is saved.
     */
    private static Activity activity;
    protected RadioGroup playModeGroup;

    @SuppressLint("InflateParams")
    protected PlayModePopup(Context context) {
        // The layout is inflated with no parent. Width wraps the content and height is fixed at
        // 250dp, converted to pixels.
        super(context, LayoutInflater.from(context).inflate(
                R.layout.tablet_popup_window_play_mode, null),
                LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(context, 250));
        // Must follow super(...), because setupWindow reads getContentView() and calls initViews,
        // which assigns playModeGroup.
        setupWindow();
    }
    


    /**
     * The first call builds the popup with App.getInstance() rather than acvc, so the popup
     * outlives any one activity. Only the stored activity changes on later calls.
     */
    public static PlayModePopup getInstance(Activity acvc) {
        if (instance == null) {
            instance = new PlayModePopup(App.getInstance());
        }
        activity = acvc;
        return instance;
    }

    protected final void onSetup() {
    }

    @Override
    protected void refreshSelection() {
        // Example: a total of 5 checks the stop-5 button. A total of 0 checks the loop button when
        // mPlayMode is 0 and the single button otherwise. Any total other than 2, 5 or 10 falls
        // into the default branch and is treated like 0.
        int currentMode = currentStopMode();
        switch (currentMode) {
            default:
            case 0:
                if (PlaybackState.mPlayMode == 0)
                    playModeGroup.check(R.id.tablet_play_mode_circle_btn);
                else
                    playModeGroup.check(R.id.tablet_play_mode_single_btn);
                break;
            case 2:
                playModeGroup.check(R.id.tablet_play_mode_stop_2_btn);
                break;
            case 5:
                playModeGroup.check(R.id.tablet_play_mode_stop_5_btn);
                break;
            case 10:
                playModeGroup.check(R.id.tablet_play_mode_stop_10_btn);
                break;
        }
    }

    @Override
    protected void initViews(View contentView) {
        // modeBns and icon_str are parallel arrays: button i gets icon i. Adding a mode means
        // adding an entry to both arrays at the same index.
        final int[] modeBns = { R.id.tablet_play_mode_circle_btn,
                R.id.tablet_play_mode_single_btn, R.id.tablet_play_mode_stop_2_btn,
                R.id.tablet_play_mode_stop_5_btn,
                R.id.tablet_play_mode_stop_10_btn };
        String[] icon_str = {
                "tablet_icon_play_mode_circle",
                "tablet_icon_play_mode_single",
                "tablet_icon_stop_2", "tablet_icon_stop_5",
                "tablet_icon_stop_10" };

        for (int i = 0; i < modeBns.length; i++) {
            setupModeButton(contentView, modeBns[i], icon_str[i]);
        }
        // Assigned during the constructor through setupWindow, so refreshSelection can rely on it
        // from the first show.
        playModeGroup = (RadioGroup) contentView
                .findViewById(R.id.tablet_content_group);
    }

    @Override
    protected void performShow(View anchor) {
        // Shows the popup as a drop-down from the anchor with a 20dp vertical offset. The offset
        // is converted using the stored activity.
        showAsDropDown(anchor, Gravity.CENTER, DensityUtils.dpToPx(activity, 20));
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Loads the icon by resource name, places it on the button's left side, and wires the shared
     * listener.
     */
    protected void setupModeButton(View mainView, int btId, String iconName) {
        RadioButton modeBt = mainView.findViewById(btId);
        Drawable icon = DrawableUtils.getDrawableByName(App.getInstance(), iconName);
        modeBt.setCompoundDrawablesWithIntrinsicBounds(icon, null, null,
                null);
        modeBt.setOnClickListener(clickListener);
    }

    /**
     * All three stop buttons pair with CIRCLE. Only the two plain buttons choose between CIRCLE
     * and SINGLE, each with stop value 0. An unknown id saves nothing but still dismisses the
     * popup.
     */
    protected void handleSelection(int id) {
        switch (id) {
            case R.id.tablet_play_mode_circle_btn:
                savePlayMode(0, PlayMode.CIRCLE);
                break;
            case R.id.tablet_play_mode_single_btn:
                savePlayMode(0, PlayMode.SINGLE);
                break;
            case R.id.tablet_play_mode_stop_2_btn:
                savePlayMode(2, PlayMode.CIRCLE);
                break;
            case R.id.tablet_play_mode_stop_5_btn:
                savePlayMode(5, PlayMode.CIRCLE);
                break;
            case R.id.tablet_play_mode_stop_10_btn:
                savePlayMode(10, PlayMode.CIRCLE);
                break;
            default:;
        }
        dismiss();
    }

    protected void savePlayMode(int stopMode, PlayMode mode) {
        // CIRCLE is sent as 0 and any other mode as 1. stopMode is passed through unchanged.
        MainPlayController.getInstanceForContext(activity).applySleepSetting(stopMode, mode == PlayMode.CIRCLE ? 0 : 1);
    }

    /**
     * This total is what refreshSelection compares against 2, 5 and 10.
     */
    protected int currentStopMode() {
        return SleepTimer.getInstance().getTotal();
    }

}
