/*
 * Pages over a fixed list of fragments, using the given fragment's child FragmentManager.
 * createFragment returns the list entry at that index, or null when the list is empty, and a
 * missing title reads as an empty string.
 */
package com.melnodex.child.story.ui.adapter;

import androidx.fragment.app.Fragment;

import com.melnodex.child.story.ui.fragment.InputMethodFragment;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapterBase {

	private List<Fragment> fragments;
	private List<String> titles;

	public TabPagerAdapter(InputMethodFragment fragment, List<Fragment> frags, List<String> strs) {
		super(fragment.getChildFragmentManager());
		this.fragments = frags;
		this.titles = strs;
	}

	@Override
	public Fragment createFragment(int i) {
		return fragments != null && fragments.size() != 0 ? fragments.get(i) : null;
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}

    @Override
    public CharSequence getPageTitle(int position) {
       return titles.size() > position? titles.get(position) : "";
    }
}
