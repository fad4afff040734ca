/*
 * Drives a panel of five radio buttons that choose continuous play, single-item repeat, or a stop
 * timer of 2, 5 or 10 minutes. The constructor styles each button and checks the one that matches
 * the current SleepTimer total or, when no timer is set, the MediaManager play mode. A click maps
 * the button id to minutes and a mode, starts or cancels SleepTimer, sets the play mode and
 * notifies play observers. It then hides the panel and swaps every icon between its selected and
 * normal drawable.
 */
package com.melnodex.child.story.ui.controller;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;
import com.melnodex.child.story.media.data.PlayMode;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.ObserverType;
import com.melnodex.ui.utils.DrawableUtils;
import com.melnodex.child.story.messagemgr.observer.PlayMessage;

/**
 * 播放模式切换控制器
 *
 * <p>
 * 负责管理播放模式按钮的显示、选择和交互，支持以下模式：
 * <ul>
 *     <li>连续播放</li>
 *     <li>单曲循环</li>
 *     <li>定时暂停（2、5、10分钟）</li>
 * </ul>
 */
public class PlayModeController {

    /**
     * Index i here matches index i in buttonIds. Both arrays must keep the same order and length,
     * because the loops read them in parallel.
     */
    private static String[] buttonIconNames = new String[]{
            "icon_video_play_mode_circle",
            "icon_video_play_mode_single",
            "icon_video_stop_2",
            "icon_video_stop_5",
            "icon_video_stop_10"
    };

    private static int[] buttonIds = new int[]{
            R.id.play_mode_circle_btn,
            R.id.play_mode_single_btn,
            R.id.play_mode_stop_2_btn,
            R.id.play_mode_stop_5_btn,
            R.id.play_mode_stop_10_btn
    };

    /**
     * 播放模式按钮容器
     */
    private ViewGroup container = null;

    /**
     * RadioGroup，管理所有播放模式按钮
     */
    protected RadioGroup playModeGroup;

    /**
     * 按钮颜色状态列表，用于按钮选中与未选中状态
     */
    private ColorStateList colors;

    /**
     * 构造函数，初始化视图并设置默认状态。
     *
     * @param parent 播放模式按钮的父容器ViewGroup
     */
    public PlayModeController(ViewGroup parent) {
        // clickListener and the other field initializers run before this body, so the listener
        // already exists when initView attaches it.
        container = parent;
        initView(parent);
    }

    /**
     * 设置默认播放模式，重置所有按钮状态。
     * 选中第一个（通常是“连续播放”）按钮。
     */
    public void selectDefault() {
        // Only the checked states change here; no play mode, timer or icon is updated.
        for (int i = 0; i < buttonIds.length; i++) {
            RadioButton button = playModeGroup.findViewById(buttonIds[i]);
            button.setChecked(i == 0);
        }
    }

    /**
     * 播放模式按钮点击监听器。
     * 根据用户点击的按钮ID调用相应的模式处理方法。
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onModeSelected(v.getId());
        }
    };

    /**
     * 应用播放模式，包括设置定时暂停和播放模式，然后通知播放观察者。
     *
     * @param minutes 定时分钟数，0表示不定时
     * @param mode    播放模式，顺序或单曲循环
     */
    protected void applyPlayMode(int minutes, PlayMode mode) {
        // A positive minute count starts the shared timer. Zero cancels any running timer, so
        // choosing continuous or single play clears an earlier stop timer.
        if (minutes > 0)
            SleepTimer.getSharedInstance().start(true, minutes);
        else
            SleepTimer.getSharedInstance().cancel();

        MediaManager.getController().setPlayMode(mode);

        // 通知播放观察者
        MessageManager.getInstance().notifyObservers(ObserverType.OBSERVER_PLAY, new MessageManager.MessageCallback<PlayMessage>() {
            @Override
            public void invoke() {
                observer.onPlayModeChanged(true);
            }
        });
    }

    /**
     * 处理播放模式按钮选中事件，调用相应模式处理并隐藏控件，更新按钮图标。
     *
     * @param id 选中的按钮ID
     */
    protected void onModeSelected(int id) {
        // All three timer buttons keep CIRCLE mode; for example, the 5-minute button calls
        // applyPlayMode(5, CIRCLE). An unknown id applies nothing, but the panel is still hidden
        // and the icons are still refreshed with none selected.
        switch (id) {
            case R.id.play_mode_circle_btn:
                applyPlayMode(0, PlayMode.CIRCLE);
                break;
            case R.id.play_mode_single_btn:
                applyPlayMode(0, PlayMode.SINGLE);
                break;
            case R.id.play_mode_stop_2_btn:
                applyPlayMode(2, PlayMode.CIRCLE);
                break;
            case R.id.play_mode_stop_5_btn:
                applyPlayMode(5, PlayMode.CIRCLE);
                break;
            case R.id.play_mode_stop_10_btn:
                applyPlayMode(10, PlayMode.CIRCLE);
                break;
        }
        // 选择后隐藏控件
        container.setVisibility(View.GONE);
        updateButtonIcons(id);
    }

    /**
     * 根据选中按钮 ID，更新所有按钮的图标显示状态。
     * <p>
     * 选中时加载带 _selected 后缀的资源，未选中时加载 _normal 后缀的资源。
     *
     * @param selectedId 当前选中的按钮 ID
     */
    private void updateButtonIcons(int selectedId) {
        for (int i = 0; i < buttonIds.length; i++) {
            RadioButton button = container.findViewById(buttonIds[i]);
            String baseName = buttonIconNames[i];
            // After the 5-minute button is chosen, it gets icon_video_stop_5_selected and the
            // other four get their _normal names. Each such drawable must exist: getIdentifier
            // returns 0 for an unknown name and getDrawable then throws.
            String suffix = (selectedId == buttonIds[i]) ? "_selected" : "_normal";
            String iconName = baseName + suffix;

            Resources res = App.getInstance().getResources();
            int iconResId = res.getIdentifier(iconName, "drawable", App.getInstance().getPackageName());
            button.setCompoundDrawablesWithIntrinsicBounds(
                    res.getDrawable(iconResId), null, null, null);
        }
    }

    /**
     * 设置按钮的点击监听、文本颜色和图片。
     *
     * @param view     包含按钮的父视图
     * @param buttonId 按钮id
     * @param drawable drawable名字，对应左侧图标
     */
    protected void setupButton(View view, int buttonId, String drawable) {
        RadioButton radioBtn = view.findViewById(buttonId);

        radioBtn.setCompoundDrawablesWithIntrinsicBounds(// 加载图标
                DrawableUtils.getDrawableByName(App.getInstance(), drawable),
                null, null, null);
        radioBtn.setBackgroundColor(Color.TRANSPARENT);// 透明背景
        // colors must already be built, which initView does before its setup loop.
        radioBtn.setTextColor(colors);// 设置字体颜色
        radioBtn.setOnClickListener(clickListener);
    }

    /**
     * 初始化按钮视图，设置颜色状态列表，设置所有按钮点击事件，
     * 并根据当前播放模式和定时状态选中对应按钮。
     *
     * @param view 播放模式控制视图容器
     */
    protected void initView(View view) {
        // ColorStateList takes the first matching state set, so selected, checked or focused
        // buttons get orange text and the empty set at the end supplies the white fallback.
        int orange = Color.parseColor("#ff9f38");
        colors = new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_selected},
                        new int[]{android.R.attr.state_checked},
                        new int[]{android.R.attr.state_focused},
                        new int[0]// 默认状态
                },
                new int[]{
                        orange,
                        orange,
                        orange,
                        Color.WHITE // 文字颜色
                });
        for (int i = 0; i < buttonIds.length; i++) {
            setupButton(view, buttonIds[i], buttonIconNames[i]);
        }


        playModeGroup = view.findViewById(R.id.content_group);

        // The timer total is compared with the 2, 5 and 10 of the timer buttons. Any other value
        // falls back to the current play mode.
        int seconds = getStopCount();
        switch (seconds) {
            case 2:
                playModeGroup.check(R.id.play_mode_stop_2_btn);
                break;
            case 5:
                playModeGroup.check(R.id.play_mode_stop_5_btn);
                break;
            case 10:
                playModeGroup.check(R.id.play_mode_stop_10_btn);
                break;
            default:
                if (MediaManager.getController().getPlayMode() == PlayMode.CIRCLE) {
                    playModeGroup.check(R.id.play_mode_circle_btn);
                } else {
                    playModeGroup.check(R.id.play_mode_single_btn);
                }
                break;
        }
    }

    /**
     * 设置控制器是否显示。
     *
     * @param isShow true显示，false隐藏
     */
    public void setShown(boolean isShow) {
        // A null container makes this a no-op and makes isShown return false.
        if (container != null)
            container.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * 判断控制器是否显示。
     *
     * @return true表示显示，false表示隐藏
     */
    public boolean isShown() {
        return container != null && (container.getVisibility() == View.VISIBLE);
    }

    /**
     * 获取定时暂停的分钟数。
     *
     * @return 定时暂停分钟数，0表示不定时
     */
    protected int getStopCount() {
        return SleepTimer.getSharedInstance().getTotal();
    }
}
