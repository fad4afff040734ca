package com.melnodex.child.games.babysong.ui.setting;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.base.ToolbarActivity;
import com.melnodex.child.story.ui.controller.MenuController;

/**
 * The settings page of the "me" tab (opened after the parents' check): the settings menu
 * (menu_fragment) driven by MenuController - sleep timer, play sets, download folder, rating,
 * privacy policy, about, exit and clearing the cache.
 */
public class SettingActivity extends ToolbarActivity {
    private MenuController menuController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_fragment);
        setToolbarTitleTextWithBack("设置", true);
        // menu_fragment must be set first; before setContentView, fl_content cannot be found and
        // the controller would get no container.
        menuController = new MenuController(findViewById(R.id.fl_content), this);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, so the controller is told while the activity and its views
        // are still intact.
        menuController.onMenuHidden();
        super.onDestroy();
    }
}
