/*
 * Time-setting screen that hands its layout and the activity to a SleepTimeController, and applies
 * the sleep timer through the controller when the fragment is destroyed.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.controller.SleepTimeController;

public class MenuSleepSetFragment extends BaseTitleFrg {
    private SleepTimeController sleepSetController;

    @Override
    protected String getTitleText() {
        return "时间设定";
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View v = getInflater().inflate(R.layout.menu_sleepset_fragment, container, false);
        sleepSetController = new SleepTimeController(v, getActivity());
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy. createContentView must have run before this, so that
        // sleepSetController is assigned.
        sleepSetController.applySleepTimer();
    }
}
