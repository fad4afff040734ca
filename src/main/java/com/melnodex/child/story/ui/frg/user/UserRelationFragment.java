/*
 * Two-tab pager of one user's fans and followed users, each tab a UserListFragment for the same
 * userId, with the boolean choosing fans (true) or follows (false). Tab titles carry the counts
 * passed to newInstance and are not updated afterwards; the title bar text is fixed by getTitle.
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.fragment.BaseTitleFragment;
import com.melnodex.ui.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class UserRelationFragment extends BaseTitleFragment {

    private int fansCount;
    private int followCount;
    private boolean showFollowTab;
    private long userId;
    private int tabIndex;

    public static UserRelationFragment newInstance(
            long userId, int fansCount, int followCount, boolean showFollowTab) {
        // Delegates with tabIndex 0.
        return newInstance(userId, fansCount, followCount, showFollowTab, 0);
    }

    public static UserRelationFragment newInstance(
            long userId, int fansCount, int followCount, boolean showFollowTab, int tabIndex) {
        UserRelationFragment fragment = new UserRelationFragment();
        fragment.userId = userId;
        fragment.fansCount = fansCount;
        fragment.followCount = followCount;
        fragment.showFollowTab = showFollowTab;
        fragment.tabIndex = tabIndex;
        return fragment;
    }

    @Override
    protected View createContent(final ViewGroup container) {
        final View contentView = getInflater().inflate(R.layout.frg_user_relation_home, container, false);
        viewPager = contentView.findViewById(R.id.view_pager);
        viewPager.setOffscreenPageLimit(2);
        tabStrip = contentView.findViewById(R.id.tabStrip);

        final List<Fragment> fragments = new ArrayList<>();
        fragments.add(UserListFragment.newInstance(userId, true));
        fragments.add(UserListFragment.newInstance(userId, false));

        final List<String> titles = new ArrayList<>();
        // Title order matches the fragments list: fans first, follows second.
        titles.add("粉丝 " + fansCount);
        titles.add("关注 " + followCount);

        final FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        };

        viewPager.setAdapter(adapter);
        tabStrip.setViewPager(viewPager);
        // showFollowTab true gives 1 ^ 1 = 0, the fans tab; false gives 1 ^ 0 = 1, the follows
        // tab.
        viewPager.setCurrentItem(1 ^ (showFollowTab ? 1 : 0));

        // tabIndex is only passed to applyStatusBarHeight and does not choose the pager's starting
        // page.
        applyStatusBarHeight(tabIndex);
        return contentView;
    }

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;

    @Override
    public String getTitle() {
        return "TA的好友";
    }
}
