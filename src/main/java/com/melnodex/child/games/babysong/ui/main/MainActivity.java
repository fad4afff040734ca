package com.melnodex.child.games.babysong.ui.main;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.me.MeFragment;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.ObserverType;
import com.melnodex.child.story.messagemgr.observer.PayObserver;
import com.melnodex.child.story.pay.data.PayChannelType;
import com.melnodex.child.story.ui.controller.GradeSelectController;
import com.melnodex.child.story.ui.controller.MainTabController;
import com.melnodex.child.story.ui.frg.buy.BuyVipFragment;
import com.melnodex.child.story.ui.util.PurchaseLockManager;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.child.ChildManager;
import com.melnodex.child.story.ui.view.popup.QuitAppPopup;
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
    /** Sets the paid games' locks from the buy list after each sign-in (and locks them at sign-out). */
    private PurchaseLockManager purchaseLockManager;
    /** Opens the VIP page when the player, a game or a deep link asks to buy VIP. */
    private final PayObserver payObserver = new PayObserver() {
        @Override
        public void onBuyVip(String src, int rid) {
            FragmentNavigator.showMainFragment(new BuyVipFragment(), "BuyVipFragment");
        }

        @Override
        public void onPayStateChanged(PayChannelType channel, boolean success) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything below that may ask for the fallback activity. It is cleared in
        // onDestroy only if it still points here.
        Instance = this;
        purchaseLockManager = new PurchaseLockManager();
        // Paired with detach in onDestroy, so a closed screen never opens the VIP page.
        MessageManager.getInstance().attach(ObserverType.OBSERVER_PAY, payObserver);
        setContentView(R.layout.activity_main);
        // the head bar: the child's sex and age (a blank child until chosen), and the search button
        ChildManager.ensureChild();
        GradeSelectController.getInstance(this);
        ViewPager pager = findViewById(R.id.vp_main);
        MainAdapter adapter = new MainAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // the pages load once, so the pager keeps all five rather than re-creating them empty
        pager.setOffscreenPageLimit(adapter.getCount() - 1);
        pager.setCurrentItem(startPage);
        // The play and home tabs show the pager's first two pages; the others are swiped to.
        tabController.setOnTabChangeListener(tabId -> {
            // Tab ids must be numeric strings; any other id makes parseInt throw.
            int tab = Integer.parseInt(tabId);
            if (tab < 2) {
                pager.setCurrentItem(tab);
            }
            // The "me" page is laid over the pager rather than being a pager page, so every tab
            // change shows it or hides it.
            showMePage(tab == 2);
        });
        tabController.attachActivity(this);
        // loads the interstitial that the pages ask for (SHOW_INTER_ACTION)
        InterstitialAdManager.init(this);
        // The pager tells the start page that it is shown before the page exists, so it is told
        // again once the pager has made it.
        pager.post(() -> ((Fragment) adapter.instantiateItem(pager, pager.getCurrentItem())).setUserVisibleHint(true));
    }

    /** The "me" tab shows MeFragment over the pager (made on first use); the other tabs hide it. */
    private void showMePage(boolean show) {
        Fragment me = getSupportFragmentManager().findFragmentByTag("me");
        // Hiding before it exists does nothing. It is made only when first shown.
        if (me == null && show) {
            getSupportFragmentManager().beginTransaction().add(R.id.realtabcontent, MeFragment.newInstance(), "me").commit();
        } else if (me != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            (show ? ft.show(me) : ft.hide(me)).commit();
        }
    }

    /** Back on the main screen leaves a page pushed over it, else asks before quitting. */
    @Override
    public void onBackPressed() {
        // popFragment returns false when no page is pushed over the main screen, and only then is
        // quitting offered.
        if (!FragmentNavigator.popFragment(this)) {
            QuitAppPopup.getInstance(this).show(getWindow().getDecorView());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the lock manager stop following sign-ins once this screen is gone.
        purchaseLockManager.unregister();
        MessageManager.getInstance().detach(ObserverType.OBSERVER_PAY, payObserver);
        // A newer MainActivity may already have set Instance. Clearing it only when it still
        // points here leaves that one in place.
        if (Instance == this) {
            Instance = null;
        }
    }
}
