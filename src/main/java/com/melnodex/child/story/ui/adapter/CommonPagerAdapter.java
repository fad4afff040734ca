/*
 * Pages a fixed list of fragments with matching titles, using the child fragment manager of the
 * hosting fragment.
 */
package com.melnodex.child.story.ui.adapter;

import androidx.fragment.app.Fragment;

import com.melnodex.child.story.ui.frg.BaseFragment;

import java.util.List;

/**
 * 通用Fragment 适配器
 */

public class CommonPagerAdapter extends FragmentPagerAdapterEx {

    private List<Fragment> fragments;
    private List<String> titles;

    public CommonPagerAdapter(BaseFragment fragment,
                              List<Fragment> fragments, List<String> titles) {
        super(fragment.getChildFragmentManager());
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return null == fragments ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A null or empty list returns null rather than throwing.
        if (null == fragments || fragments.size() == 0) {
            return null;
        }
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A shorter title list gives "" for the later pages. For example, three fragments and two
        // titles leave page 2 untitled.
        return titles.size() > position ? titles.get(position) : "";
    }
}
