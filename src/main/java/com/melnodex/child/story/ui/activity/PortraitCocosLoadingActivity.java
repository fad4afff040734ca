package com.melnodex.child.story.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * CocosLoadingActivity for games made for portrait (Game.ori / bean orientation 1): the same
 * download, check and unpack, shown upright.
 */
public class PortraitCocosLoadingActivity extends CocosLoadingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Portrait is requested before super.onCreate, so the base's setup already runs with
        // portrait asked for.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
    }
}
