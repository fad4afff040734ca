/*
 * Inflates the set-selection menu layout, passes it with the activity to a SleepSetsController,
 * and applies the controller's selection when the fragment is destroyed.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.controller.SleepSetsController;

public class MenuSetsSetFragment extends BaseFragment {
    private SleepSetsController setSetController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.menu_setset_fragment, container, false);
        setSetController = new SleepSetsController(v, getActivity());

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, once per destroy. onCreateView must have run before this, so
        // that the controller exists.
        setSetController.applySelection();
    }

}
