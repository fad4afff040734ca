package com.melnodex.child.games.babysong.ui.main;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.controller.GradeSelectController;
import com.melnodex.child.story.ui.controller.MainTabController;
import com.melnodex.child.story.util.InterstitialAdManager;

/**
 * The launcher screen: the bottom tab bar (play / home / me) over MainAdapter's pages and the
 * containers that FragmentNavigator pushes pages into. Instance is the fallback activity of the
 * helpers that have none at hand; startPage is the page shown first, which the pages read to load
 * at once instead of waiting to be shown.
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
        ViewPager pager = findViewById(R.id.vp_main);
        MainAdapter adapter = new MainAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setCurrentItem(startPage);
        // The play and home tabs show the pager's first two pages; the others are swiped to.
        tabController.setOnTabChangeListener(tabId -> {
            int tab = Integer.parseInt(tabId);
            if (tab < 2) {
                pager.setCurrentItem(tab);
            }
        });
        tabController.attachActivity(this);
        // The head bar: the child's sex and age, and the search button.
        GradeSelectController.getInstance(this);
        // loads the interstitial that the pages ask for (SHOW_INTER_ACTION)
        InterstitialAdManager.init(this);
        // The pager tells the start page that it is shown before the page exists, so it is told
        // again once the pager has made it.
        pager.post(() -> ((Fragment) adapter.instantiateItem(pager, pager.getCurrentItem())).setUserVisibleHint(true));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Instance == this) {
            Instance = null;
        }
    }
}
