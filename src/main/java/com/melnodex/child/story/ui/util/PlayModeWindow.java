/*
 * Shows a popup of radio buttons that choose circle play, single play, or a timed stop labelled 2,
 * 5 or 10. initViews builds one shared text color list, gives each button an icon looked up by
 * name, and then takes the radio group. refreshSelection checks the button that matches the sleep
 * timer total and falls back to the media controller's play mode. changePlayMode starts or cancels
 * the timer, stores the mode on the controller and then notifies play observers. getInstance hands
 * out one lazily created instance built on the application context.
 */
package com.melnodex.child.story.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;
import com.melnodex.child.story.media.data.PlayMode;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.ObserverType;
import com.melnodex.child.story.ui.controller.SleepTimer;
import com.melnodex.ui.utils.DrawableUtils;
import com.melnodex.child.story.messagemgr.observer.PlayMessage;

/**
 * 播放模式选择对话框
 */

public class PlayModeWindow extends PlayModePopup implements View.OnClickListener {
    /**
     * Parallel to modeIcons: initViews pairs index i of each array, and checkFirstOnly treats
     * index 0 (circle) as the first choice, so both arrays must keep the same length and order.
     */
    private static int[] modeIds = new int[]{
            R.id.play_mode_circle_btn,
            R.id.play_mode_single_btn,
            R.id.play_mode_stop_2_btn, R.id.play_mode_stop_5_btn, R.id.play_mode_stop_10_btn
    };

    private static String[] modeIcons = new String[]{"icon_video_play_mode_circle", "icon_video_play_mode_single",
            "icon_video_stop_2", "icon_video_stop_5", "icon_video_stop_10"};

    private ColorStateList tintColors;


    private static PlayModeWindow instance2;

    /**
     * The first call builds the window on the application context, and every later call returns
     * that same object with its views already set up.
     */
    public static PlayModeWindow getInstance() {
        if (null == instance2) {
            instance2 = new PlayModeWindow(App.getInstance());
        }
        return instance2;
    }

    /**
     * Returns the sleep timer's total rather than a play mode; refreshSelection maps 2, 5 and 10
     * to the timed buttons and any other value to circle or single.
     */
    @Override
    protected int getCurrentMode() {
        return SleepTimer.getSharedInstance().getTotal();
    }

    /**
     * Reads tintColors, so initViews must build the color list before calling this. The icon goes
     * on the left at its own intrinsic size.
     */
    protected void styleModeButton(View contentView, int mBtnId, String mIconName) {
        RadioButton mBtn = contentView.findViewById(mBtnId);

        Drawable mIconDrawable = DrawableUtils.getDrawableByName(App.getInstance(), mIconName);

        mBtn.setCompoundDrawablesWithIntrinsicBounds(mIconDrawable, null, null, null);
        mBtn.setBackgroundColor(Color.TRANSPARENT);
        mBtn.setTextColor(tintColors);
        mBtn.setOnClickListener(modeClickListener);
    }

    /**
     * Sets each button explicitly, checking index 0 and unchecking the rest. It needs modeGroup,
     * which initViews assigns.
     */
    public void checkFirstOnly() {
        for (int i = 0; i < modeIds.length; i++) {
            RadioButton mBtn = modeGroup.findViewById(modeIds[i]);
            mBtn.setChecked(0 == i);
        }
    }

    @Override
    protected final void refreshSelection() {
        // For example, a total of 5 checks the 5 button, while a total of 0 or 3 falls through to
        // default and the choice comes from the controller's play mode.
        switch (getCurrentMode()) {
            case 2:
                modeGroup.check(R.id.play_mode_stop_2_btn);
                break;
            case 5:
                modeGroup.check(R.id.play_mode_stop_5_btn);
                break;
            case 10:
                modeGroup.check(R.id.play_mode_stop_10_btn);
                break;
            default: {
                // Any mode other than CIRCLE, including single, selects the single button.
                if (MediaManager.getController().getPlayMode() == PlayMode.CIRCLE) {
                    modeGroup.check(R.id.play_mode_circle_btn);
                } else {
                    modeGroup.check(R.id.play_mode_single_btn);
                }
            }

        }

    }

    @SuppressLint("InflateParams")
    public PlayModeWindow(Context context) {
        super(context);
    }


    @Override
    protected void initViews(View mContentView) {
        //选中状态下的文字颜色
        int theColor = Color.parseColor("#4ac7c3");
        // Colors line up with the states below. ColorStateList uses the first entry that matches,
        // so pressed, checked and focused get teal, and the empty set placed last catches every
        // other state as white. Moving the empty set earlier would make every state white.
        int[] titleNormalColors = new int[]{theColor, theColor, theColor, Color.WHITE};
        int[][] states = new int[][]{{android.R.attr.state_pressed}, {android.R.attr.state_checked},
                {android.R.attr.state_focused}, new int[]{}};
        tintColors = new ColorStateList(states, titleNormalColors);
        //设置各按钮的图标和文字颜色
        for (int i = 0; i < modeIds.length; i++) {
            styleModeButton(mContentView, modeIds[i], modeIcons[i]);
        }
        // Assigned after the buttons are styled. Styling looks buttons up in mContentView, so it
        // does not need the group.
        modeGroup = (RadioGroup) mContentView.findViewById(R.id.content_group);
        modeGroup.setBackgroundResource(R.drawable.video_play_mode_bg);
    }

    @Override
    protected void changePlayMode(int second, PlayMode mode) {
        // A positive value starts the timer with that value. Zero or a negative value cancels any
        // running timer instead.
        if (second > 0) {
            SleepTimer.getSharedInstance().start(true, second);
        } else {
            SleepTimer.getSharedInstance().cancel();
        }
        // The play mode is stored in both branches, so a timed stop still records a mode.
        MediaManager.getController().setPlayMode(mode);
        // Runs after the timer and mode have both changed, so each play observer's
        // onPlayModeChanged(true) sees the new state.
        MessageManager.getInstance().notifyObservers(ObserverType.OBSERVER_PLAY, new MessageManager.MessageCallback<PlayMessage>() {
            @Override
            public void invoke() {
                observer.onPlayModeChanged(true);
            }
        });
    }
}
