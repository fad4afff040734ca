/*
 * Drives the "stop after N episodes" screen. The constructor starts from the static lastSetCount,
 * so the last applied choice carries over to new instances, checks the matching radio button, and
 * hooks every choice to choiceListener, which only records the tapped value and marks that a
 * choice was made. applySelection must be called afterwards to commit it; the back button only
 * pops the top back-stack entry.
 */
package com.melnodex.child.story.ui.controller;

import android.view.View;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.util.AppConstants;

public class SleepSetsController implements View.OnClickListener {

    private FragmentActivity activity;

    public View view;

    /**
     * Static so it outlives each controller; -1 until a choice has been applied.
     */
    private static int lastSetCount = -1;

    /**
     * -1 means no limit; other values are 1, 2, 3, 5, 10 or 15.
     */
    private int selectedSets;

    /**
     * Stays false until a choice is tapped, so applySelection ignores the value preloaded from
     * lastSetCount.
     */
    private boolean chosen;

    private View.OnClickListener choiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            chosen = true;
            switch (v.getId()) {
                case R.id.menu_sets_none: {
                    selectedSets = -1;
                    break;
                }
                case R.id.menu_sets_1: {
                    selectedSets = 1;
                    break;
                }
                case R.id.menu_sets_2: {
                    selectedSets = 2;
                    break;
                }
                case R.id.menu_sets_3: {
                    selectedSets = 3;
                    break;
                }
                case R.id.menu_sets_5: {
                    selectedSets = 5;
                    break;
                }
                case R.id.menu_sets_10: {
                    selectedSets = 10;
                    break;
                }
                case R.id.menu_sets_15: {
                    selectedSets = 15;
                    break;
                }
            }
        }
    };


    public SleepSetsController(View inflate, FragmentActivity activity) {
        this.activity = activity;
        this.view = inflate;
        selectedSets = lastSetCount;
        initViews();
    }

    public void initViews() {
        view.findViewById(R.id.menu_sets_back_btn).setOnClickListener(this);
        // -1 and any value not listed leave every button unchecked.
        switch (selectedSets) {
            case 1: {
                ((RadioButton) view.findViewById(R.id.menu_sets_1)).setChecked(true);
                break;
            }
            case 2: {
                ((RadioButton) view.findViewById(R.id.menu_sets_2)).setChecked(true);
                break;
            }
            case 3: {
                ((RadioButton) view.findViewById(R.id.menu_sets_3)).setChecked(true);
                break;
            }
            case 5: {
                ((RadioButton) view.findViewById(R.id.menu_sets_5)).setChecked(true);
                break;
            }
            case 10: {
                ((RadioButton) view.findViewById(R.id.menu_sets_10)).setChecked(true);
                break;
            }
            case 15: {
                ((RadioButton) view.findViewById(R.id.menu_sets_15)).setChecked(true);
                break;
            }
        }
        ((RadioButton) view.findViewById(R.id.menu_sets_none)).setOnClickListener(choiceListener);
        ((RadioButton) view.findViewById(R.id.menu_sets_1)).setOnClickListener(choiceListener);
        ((RadioButton) view.findViewById(R.id.menu_sets_2)).setOnClickListener(choiceListener);
        ((RadioButton) view.findViewById(R.id.menu_sets_3)).setOnClickListener(choiceListener);
        ((RadioButton) view.findViewById(R.id.menu_sets_5)).setOnClickListener(choiceListener);
        ((RadioButton) view.findViewById(R.id.menu_sets_10)).setOnClickListener(choiceListener);
        ((RadioButton) view.findViewById(R.id.menu_sets_15)).setOnClickListener(choiceListener);
    }

    /**
     * Acts only when a choice was tapped and differs from SLEEP_MODE; the choice is kept in
     * lastSetCount, -1 cancels the timer, other values are shown in a toast, for example "5集后退出".
     */
    public void applySelection() {
        // For example, SLEEP_MODE 10 and a tap on 5 give true, so both SLEEP_MODE and lastSetCount
        // become 5; tapping the value already set changes nothing.
        boolean isChanged = chosen && AppConstants.SLEEP_MODE != selectedSets;
        if (isChanged) {
            AppConstants.SLEEP_MODE = selectedSets;
            lastSetCount = selectedSets;
            if (selectedSets == -1) {
                SleepTimer.getInstance().cancelScheduled();
            } else {
                ToastUtils2.show(selectedSets + "集后退出");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Pops the top entry inclusively to leave this screen; with an empty back stack nothing
        // happens.
        if (v.getId() == R.id.menu_sets_back_btn) {
            FragmentManager fm = activity.getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            if (count > 0) {
                FragmentManager.BackStackEntry prev = fm.getBackStackEntryAt(count - 1);
                fm.popBackStack(prev.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }
}
