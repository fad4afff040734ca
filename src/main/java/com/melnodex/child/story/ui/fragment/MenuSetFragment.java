/*
 * Inflates a settings layout and binds a SleepSetsController to it. When the fragment is
 * destroyed, after the base teardown, the controller applies the selection made on the page.
 */
package com.melnodex.child.story.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.controller.SleepSetsController;

public class MenuSetFragment extends InputMethodFragment {
    private SleepSetsController controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.menu_setset_fragment, container, false);
        controller = new SleepSetsController(view, getActivity());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Depends on onCreateView having run, since the controller is only assigned there.
        controller.applySelection();
    }

}
