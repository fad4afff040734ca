/*
 * Builds and drives a three-tab bottom bar inside an activity's tab panel. attachActivity must be
 * called first: it inflates one indicator per tab, makes this object each indicator's click
 * handler, then selects MainActivity.startPage without animation. Taps and setCurrentTab both go
 * through selectTab, which records the selection, reports the index as a string to the optional
 * TabHost listener, and recolors labels and swaps icons in refreshTabs. iconViews and labelViews
 * are indexed by tab position, so the icon and name arrays must stay in the same tab order.
 */
package com.melnodex.child.story.ui.controller;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.ui.view.FloatingAudioOuterView;
import app.display.DensityUtils;
import com.github.florent37.viewanimator.ViewAnimator;

import java.util.ArrayList;
import java.util.List;

public class MainTabController implements View.OnClickListener {
    private static final String logTag = "maintabcontroller";
    // 当前获取焦点的tab
    private int selectedTab;
    // 选中的色值
    private int selectedTextColor = Color.parseColor("#222222");
    // 未选中的色值
    private int unselectedTextColor = Color.parseColor("#6e6e6e");

    // tab对应的页面类型
    private int[] pageTypes = {8, 23, 24, 25, 24};
    // 标题的标志
    private int[] normalIcons = {R.drawable.ic_game_normal, R.drawable.icon_video_normal, R.drawable.ic_me_normal};
    private int[] selectedIcons = {R.drawable.ic_game_selected, R.drawable.icon_video_selected, R.drawable.ic_me_selected};
    // tab对应的标题资源
    private int[] tabNames = {R.string.play, R.string.home, R.string.me};

    // 初始化完成前请求的tab，仅保存
    private int pendingTab = -1;
    /**
     * False until initTabs has built every indicator; setCurrentTab only selects a tab while this
     * is true.
     */
    private boolean ready = false;

    /**
     * Counts the indicators added by initTabs; setCurrentTab accepts indices 0 to tabCount - 1.
     */
    private int tabCount = 0;

    private LinearLayout tabPanel = null;

    /**
     * Filled by createTabView in tab order, so a list position equals the tab index used by
     * refreshTabs and updateIcon.
     */
    private List<ImageView> iconViews = new ArrayList<ImageView>();
    private List<TextView> labelViews = new ArrayList<TextView>();
    private FragmentActivity activity;
    private LayoutInflater inflater;
    private FloatingAudioOuterView floatingAudioView;

    /**
     * Told of every selection, including the initial one made inside initTabs, so it must be set
     * before attachActivity to see that one.
     */
    private TabHost.OnTabChangeListener tabChangeListener = null;

    /**
     * Appends the new icon and label to the lists as a side effect, so calls must run in index
     * order 0, 1, 2 to keep list positions matching tab indices.
     */
    private View createTabView(int index) {
        // 找到标题的xml
        View tabIndicator = inflater.inflate(R.layout.main_tab_item, null);
        //找到标题的标帜ImageView
        ImageView imageView = tabIndicator.findViewById(R.id.iv_tab_icon);
        //设置标题图片
        imageView.setImageResource(normalIcons[index]);
        //找到标题的TextView
        TextView textView = tabIndicator.findViewById(R.id.iv_tab_name);
        //设置标题文本
        textView.setText(tabNames[index]);

        // Only the third tab gets the floating audio view; its progress width is 1 dp in pixels
        // plus one, for example 3 + 1 = 4 px at a density of 3.
        if (index == 2) {
            floatingAudioView = tabIndicator.findViewById(R.id.v_floating_aucio);
            floatingAudioView.setProgWidth(DensityUtils.dpToPx(1f) + 1);
            floatingAudioView.setVisibility(View.VISIBLE);
        }
        iconViews.add(imageView);
        labelViews.add(textView);
        return tabIndicator;
    }

    // 初始化tab
    private void initTabs() {
        inflater = LayoutInflater.from(activity);

        //找到标题LinearLayout布局
        tabPanel = activity.findViewById(R.id.main_tab_panel);

        // Width 0 with weight 1, shared by all three indicators, splits the panel width into equal
        // thirds.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT);

        layoutParams.weight = 1;

        //给标题的布局LinearLayout里动态添加VIEW
        tabCount = 0;
        // Clearing keeps list positions aligned with tab indices if initTabs runs again.
        iconViews.clear();
        labelViews.clear();

        for (int i = 0; i < 3; i++) {
            View tabIndicator = createTabView(i);
            // The tag carries the tab index that onClick parses back into an int.
            tabIndicator.setTag(i);
            tabIndicator.setOnClickListener(this);
            tabIndicator.setBackgroundResource(R.color.white);
            tabPanel.addView(tabIndicator, layoutParams);


            Bundle bundle = new Bundle();
            bundle.putInt("pagetype", pageTypes[i]);
            bundle.putBoolean("showpadding", true);

            tabCount++;
        }

        // Set before the first selectTab so setCurrentTab calls made from the listener are already
        // honoured.
        ready = true;
        selectTab(MainActivity.startPage, false);

    }

    /**
     * The listener is notified before the views are refreshed.
     */
    private void selectTab(int curTab, boolean withAnim) {
        if (curTab < 0 || curTab > tabCount) return;

        selectedTab = curTab;
        if (tabChangeListener != null) {
            tabChangeListener.onTabChanged(curTab + "");
        }

        refreshTabs(curTab, withAnim);
    }

    /**
     * Reads selectedTab when it runs, so from the animation stop callback it shows whichever state
     * that tab has at that moment.
     */
    private void updateIcon(int curTab) {
        iconViews.get(curTab).setImageResource(curTab == selectedTab ? selectedIcons[curTab] : normalIcons[curTab]);
    }

    private void refreshTabs(int curTab, boolean withAnim) {
        for (int i = 0; i < iconViews.size(); i++) {
            labelViews.get(i).setTextColor(i == curTab ? selectedTextColor : unselectedTextColor);
            if (withAnim) {
                if (i == curTab) {
                    final ImageView view = iconViews.get(i);
                    final int index = i;
                    // Squeezes to 0.7, swaps the icon when that first step stops, then bounces
                    // 1.2, 0.9, 1.05 and settles at 1.0; about 100 + 30 + 100 + 90 + 80 + 40 = 440
                    // ms in all.
                    ViewAnimator.animate(view).scale(0.7f)
                            .onStop(() -> updateIcon(index))
                            .duration(100)
                            .thenAnimate(view)
                            .startDelay(30).scale(1.2f)
                            .duration(100)
                            .thenAnimate(view)
                            .scale(0.9f)
                            .duration(90)
                            .thenAnimate(view)
                            .scale(1.05f)
                            .duration(80)
                            .thenAnimate(view)
                            .scale(1.0f)
                            .duration(40)
                            .start();

                } else {
                    // Non-selected tabs switch to their normal icon at once; here i never equals
                    // curTab.
                    iconViews.get(i).setImageResource(i == curTab ? selectedIcons[i] : normalIcons[i]);
                }
            } else {
                iconViews.get(i).setImageResource(i == curTab ? selectedIcons[i] : normalIcons[i]);
            }
        }
    }

    // 绑定Activity并初始化tab
    public void attachActivity(FragmentActivity activity) {
        this.activity = activity;
        initTabs();
    }

    @Override
    public void onClick(View v) {
        try {
            // The tag was set to the Integer index; any parsing failure is logged instead of
            // thrown.
            int newTab = Integer.parseInt(v.getTag().toString());
            // Tapping the tab that is already selected does nothing, so no animation and no
            // listener call.
            if (selectedTab != newTab) {
                selectTab(newTab, true);
            }
        } catch (Exception e) {
            Logger.error(logTag, e);
        }
    }

    /**
     * Indices outside 0 to tabCount - 1 are ignored once ready; before that the request is only
     * stored in pendingTab.
     */
    public void setCurrentTab(int tabIndex) {
        if (ready) {
            if (tabIndex >= 0 && tabIndex < tabCount) {
                selectTab(tabIndex, false);
            }
        } else {
            pendingTab = tabIndex;
        }
    }

    public void setOnTabChangeListener(TabHost.OnTabChangeListener listener) {
        tabChangeListener = listener;
    }
}
