package com.melnodex.child.story.ui.activity;

import android.content.pm.ActivityInfo;

/**
 * GameServerActivity for HTML games made for portrait (the game bean's origin is not 0).
 */
public class PortraitGameServerActivity extends GameServerActivity {

    @Override
    protected int getScreenOrientation() {
        // GameServerActivity.onCreate applies this in place of sensor landscape.
        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
}
