/*
 * Shows four pages under a tab strip: two user audio lists, a rank page and an audio grid for
 * table id 6. The pages are built in createContent and served by a FragmentPagerAdapter, and each
 * takes its title from tabTitles at the same position. The header only appears when the story
 * title flag is on and a bean is set.
 */
package com.melnodex.child.story.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.frg.user.UserAudioListFragment;
import com.melnodex.child.story.ui.frg.user.UserRankFragment;
import com.melnodex.ui.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TabbedHomeFragment extends BaseTitleFragment {

    private boolean showStoryTitle = false;

    private ViewPager viewPager;

    private PagerSlidingTabStrip tabStrip;

    private List<Fragment> fragments;
    private Boolean uploadEnabled = Boolean.FALSE;

    /**
     * Read by page position, so it must keep one entry per fragment, in the same order as the
     * fragments list.
     */
    private List<String> tabTitles = Arrays.asList(
            "最热",
            "最新",
            "主播",
            "经典");

    /**
     * Sets fields directly; showStatus decides whether BaseTitleFragment sizes the status strip,
     * unless arguments override it later in onCreate.
     */
    public static TabbedHomeFragment newInstance(CommonBean bean, boolean showStoryName, boolean showStatus, boolean uploadEnabled) {
        TabbedHomeFragment frg = new TabbedHomeFragment();
        frg.bean = bean;
        frg.showStatus = showStatus;
        frg.showStoryTitle = showStoryName;
        frg.uploadEnabled = uploadEnabled;

        return frg;
    }

    public static TabbedHomeFragment newInstance(CommonBean bean) {
        return newInstance(bean, false, false, false);
    }

    @Override
    protected View createContent(final ViewGroup parent) {
        View v = getInflater().inflate(R.layout.frg_story_home, parent, false);

        viewPager = v.findViewById(R.id.view_pager);
        // Keeps up to two pages on each side of the current one, so from page 0 the next two stay
        // created while the last is built on demand.
        viewPager.setOffscreenPageLimit(2);
        tabStrip = v.findViewById(R.id.tabStrip);

        fragments = new ArrayList<>();
        // The boolean chooses between the two list variants; the first two tabs differ only in
        // this flag.
        fragments.add(UserAudioListFragment.newInstance(bean, true));
        fragments.add(UserAudioListFragment.newInstance(bean, false));
        fragments.add(UserRankFragment.newInstance(bean));
        CommonBean cb = new CommonBean(6, 1, "经典", "");
        // Reads bean.rootId, so bean must be non-null by the time the view is created.
        Bundle args = cb.buildBundle("default", bean.rootId);
        // The grid page hides its own status strip, as HomeFragment's child pages do.
        args.putBoolean(BaseTitleFragment.KEY_BUNDLE_SHOW_STATUS, false);
        fragments.add(Fragment.instantiate(getHostActivity(), AudioGridFragment.class.getName(), args));
        // The adapter is built from getChildFragmentManager(), the child fragment manager, so the pages belong to this
        // fragment.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {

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
                return tabTitles.get(position);
            }

        });

        tabStrip.setViewPager(viewPager);
        viewPager.setCurrentItem(0);

        v.findViewById(R.id.btn_upload_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        return v;
    }

    @Override
    public String getTitle() {
        // An empty title makes initHeader skip the header, so the single-argument newInstance
        // gives a page with no header and no shadows.
        return showStoryTitle && bean != null ? "故事屋" : "";
    }

}
