/*
 * Shows the sleep timer page under a fixed title. createContent inflates the layout and binds a
 * SleepTimeController to it, and onDestroy has that controller apply the chosen time.
 */
package com.melnodex.child.story.ui.fragment;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.controller.SleepTimeController;

public class SleepSetFragment extends BaseTitleFragment {
    private SleepTimeController controller;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sleep timer is applied on teardown, if createContent has created the controller.
        if (controller != null) {
            controller.applySleepTimer();
        }
    }

    @Override
    protected View createContent(ViewGroup container) {
        final View view = getInflater().inflate(R.layout.menu_sleepset_fragment, container, false);
        // Kept in a field so onDestroy reaches the same controller instance.
        controller = new SleepTimeController(view, getActivity());
        return view;
    }

    @Override
    protected String getTitle() {
        return "时间设定";
    }
}
