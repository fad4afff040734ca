/*
 * Hosts a user's fans and following lists as two tabs under a fixed title, each tab a
 * UserRelationsFrg for the same userId. The counts given to newInstance appear only in the tab
 * titles and are never refreshed here, and showFansTab decides which tab opens first.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.frg.BaseTitleFrg;
import com.melnodex.ui.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class UserRelationHomeFrg extends BaseTitleFrg {
    private long userId = 0;
    private int fansCount = 0;
    private int followingCount = 0;
    private boolean showFansTab;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private int titleIndex = 0;

    public static UserRelationHomeFrg newInstance(long userId, int fansCount, int followingCount, boolean showFansTab, int titleIndex) {
        UserRelationHomeFrg frg = new UserRelationHomeFrg();
        frg.userId = userId;
        frg.fansCount = fansCount;
        frg.followingCount = followingCount;
        frg.showFansTab = showFansTab;
        frg.titleIndex = titleIndex;
        return frg;
    }

    public static UserRelationHomeFrg newInstanceDefault(long userId, int fansCount, int followingCount, boolean showFansTab) {
        return newInstance(userId, fansCount, followingCount, showFansTab, 0);
    }

    @Override
    public String getTitleText() {
        return "TA的好友";
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View rootView = getInflater().inflate(R.layout.frg_user_relation_home, container, false);
        viewPager = rootView.findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(2);
        tabStrip = rootView.findViewById(R.id.tabStrip);
        List<Fragment> fragments = new ArrayList<>();
        // Page 0, created with true, sits under the fans title and page 1 under the following
        // title; this order must stay aligned with titles.
        fragments.add(UserRelationsFrg.newInstance(userId, true));
        fragments.add(UserRelationsFrg.newInstance(userId, false));
        List<String> titles = new ArrayList<>();
        titles.add("粉丝 " + fansCount);
        // Titles are built once from the counts given at creation, so 12 fans gives "粉丝 12".
        titles.add("关注 " + followingCount);
        FragmentPagerAdapter fPagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        };
        viewPager.setAdapter(fPagerAdapter);
        tabStrip.setViewPager(viewPager);
        // True opens the fans page at index 0, false the following page at index 1.
        viewPager.setCurrentItem(showFansTab ? 0 : 1);
        // titleIndex is used only here, passed to applyStatusBarHeight.
        applyStatusBarHeight(titleIndex);
        return rootView;
    }
}
