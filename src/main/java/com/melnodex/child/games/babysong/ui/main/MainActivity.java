package com.melnodex.child.games.babysong.ui.main;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.controller.MainTabController;

/**
 * The launcher screen: the bottom tab bar (play / home / me) over the containers that
 * FragmentNavigator pushes pages into. Instance is the fallback activity of the helpers that have
 * none at hand; startPage is the tab shown first.
 */
public class MainActivity extends FragmentActivity {
    public static MainActivity Instance;
    public static int startPage = 0;

    private final MainTabController tabController = new MainTabController();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Instance = this;
        setContentView(R.layout.activity_main);
        tabController.attachActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Instance == this) {
            Instance = null;
        }
    }
}
