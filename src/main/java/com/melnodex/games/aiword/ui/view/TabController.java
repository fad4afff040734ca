/*
 * Builds four TextView tabs in code, lays them out in a horizontal bar and adds it over the
 * activity's content at the bottom. A tab's position in the arrays is also the id string passed to
 * the listener. Both a tap and setCurrentTab go through select, which updates the highlight and
 * current and then notifies the listener, so setCurrentTab also calls selectTab, only with
 * playSound false.
 */
package com.melnodex.games.aiword.ui.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.games.aiword.R;

/**
 * The reading home's bottom tab bar: reading, works wall, library and mine ("0".."3"). A tap
 * selects a tab with its spoken name; setCurrentTab selects one quietly.
 */
public class TabController {

    public interface TabListener {
        void selectTab(String tabId, boolean playSound);
    }

    /**
     * The two arrays run in parallel: index i gives tab i its view id and its label, and their
     * order fixes which index is which tab.
     */
    private static final int[] TAB_IDS = {R.id.tab_books, R.id.tab_works_wall, R.id.tab_library, R.id.tab_mine};
    private static final int[] TAB_NAMES = {R.string.tab_books, R.string.tab_works_wall, R.string.tab_library, R.string.tab_mine};

    private final TextView[] tabs = new TextView[TAB_IDS.length];
    private TabListener listener;
    /**
     * Stays -1 until a tab is selected; attach selects nothing.
     */
    private int current = -1;

    /** Adds the tab bar at the bottom of the activity's window. */
    public void attach(Activity activity) {
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(0xFFFFFFFF);
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            TextView tab = new TextView(activity);
            tab.setId(TAB_IDS[i]);
            tab.setText(TAB_NAMES[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 24, 0, 24);
            tab.setOnClickListener(v -> select(index, true));
            // Width 0 with weight 1 splits the bar into four equal parts.
            bar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            tabs[i] = tab;
        }
        // addContentView lays the bar over the existing content rather than shrinking it, with
        // bottom gravity keeping it at the bottom edge.
        activity.addContentView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setTabListener(TabListener listener) {
        this.listener = listener;
    }

    public void setCurrentTab(int index) {
        select(index, false);
    }

    public int getCurrentTab() {
        return current;
    }

    private void select(int index, boolean playSound) {
        current = index;
        for (int i = 0; i < tabs.length; i++) {
            // The null check lets select run before attach; current is still set and the listener
            // still called.
            if (tabs[i] != null) {
                tabs[i].setSelected(i == index);
                // The selected tab gets the orange text and the rest get grey.
                tabs[i].setTextColor(i == index ? 0xFFFF733B : 0xFF5C5F66);
            }
        }
        if (listener != null) {
            // The index is sent as a string, for example 2 becomes "2", with no range check.
            listener.selectTab(String.valueOf(index), playSound);
        }
    }
}
