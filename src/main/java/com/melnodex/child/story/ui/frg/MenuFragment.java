/*
 * Settings screen that hands its menu layout and the host activity to a MenuController, and tells
 * the controller the menu is hidden when the fragment is destroyed.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.controller.MenuController;

public class MenuFragment extends BaseTitleFrg {
    private MenuController menuController;

    @Override
    protected String getTitleText() {
        return "设置";
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View v = getInflater().inflate(R.layout.menu_fragment, container, false);
        menuController = new MenuController(v, getActivity());
        return v;
    }

    @Override
    public void onDestroy() {
        // Needs createContentView to have run first, because menuController is only assigned
        // there.
        menuController.onMenuHidden();
        super.onDestroy();
    }
}
