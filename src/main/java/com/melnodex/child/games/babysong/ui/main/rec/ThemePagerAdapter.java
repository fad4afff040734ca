/*
 * Supplies the theme pager's pages. It looks up each theme id's VideoTheme, builds one fragment
 * for it, and keeps the fragments in a list that getItem serves by position. setThemeIds removes
 * the old fragments in one committed transaction, builds new ones, raises idBase so item ids no
 * longer match cached fragments, and then notifies the pager. rebuildFragments needs the manager
 * stored by the three-argument constructor.
 */
package com.melnodex.child.games.babysong.ui.main.rec;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.melnodex.child.games.babysong.model.VideoTheme;
import com.melnodex.child.games.babysong.ui.main.video.VideoAlbumFragment;
import com.melnodex.child.games.babysong.ui.main.video.VideoListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThemePagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;
	private Integer[]  themeIds = null;
	private Map<String, VideoTheme> themes = null;
	/**
	 * Offset added to every item id. Raising it gives new pages new ids, so FragmentPagerAdapter's
	 * tag lookup does not find the old fragments.
	 */
	private long idBase = 0;

	public Fragment createFragment(Integer themeId) {
		final VideoTheme theme = themes.get("" + themeId);
		// Precondition: the id must be a key of themes. Id 1996 gets its own fragment type,
		// checked before isVideo.
		if(theme.id == 1996){
			return RecommendFragment2.newInstance();
		}
		// Video themes get a list page. Other themes get an album page with the nav hidden and
		// extra keys in the arguments.
		if (theme.isVideo) {
			VideoListFragment fragment = VideoListFragment.newInstance();
			Bundle bundle = new Bundle();
			bundle.putInt("root_id", theme.id);
			bundle.putString("umeng_id", theme.umeng_id);
			bundle.putString("umeng_vv", theme.umeng_vv);
			bundle.putString("list_click_umeng_id", theme.list_click_umeng_id);
			fragment.setArguments(bundle);

			return fragment;
		} else {
			VideoAlbumFragment fragment = VideoAlbumFragment.newInstance();
			fragment.showNav = false;
			Bundle bundle = new Bundle();
			bundle.putInt("root_id", theme.id);
			bundle.putString("fr", theme.fr);
			bundle.putString("umeng_id", theme.umeng_id);
			bundle.putString("head_umeng_id", theme.head_umeng_id);
			bundle.putString("list_click_umeng_id", theme.list_click_umeng_id);
			bundle.putString("umeng_vv", theme.umeng_vv);
			fragment.setArguments(bundle);
			return fragment;
		}
	}

	public void rebuildFragments() {
		// Skipped on the first build, when the list is empty. commitNow removes the old fragments
		// synchronously, before replacements are created.
		if(fragments.size()>0) {
			FragmentTransaction t = fragmentManager.beginTransaction();
			for (Fragment fragment : fragments){
				t.remove(fragment);
			}
			t.commitNow();
			fragmentManager.executePendingTransactions();
		}
		fragments.clear();
		for(int i=0;i< themeIds.length;i++){
			fragments.add(createFragment(themeIds[i]));
		}
	}
	public void setThemeIds(Integer[] themeIds) {
		this.themeIds = themeIds;
		rebuildFragments();
		// Example: with two pages and idBase 0, the old ids are 0 and 1. advanceIdBase(2) adds
		// getCount()+2 = 4, so the new ids are 4 and 5.
		advanceIdBase(fragments.size());
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return idBase + position;
	}

	/**
	 * Every page is reported as changed, so the pager drops and re-adds all pages after notifyDataSetChanged().
	 */
	@Override
	public int getItemPosition(@NonNull Object object) {
		return POSITION_NONE;
	}

	private FragmentManager fragmentManager;
	public ThemePagerAdapter(@NonNull FragmentManager fm) {
		super(fm);
		fragments = new ArrayList<>();
	}

	public ThemePagerAdapter(FragmentManager fm, Integer[] themeIds, Map<String, VideoTheme> themes) {
		super(fm);
		fragmentManager = fm;
		fragments = new ArrayList<>();
		this.themeIds = themeIds;
		this.themes = themes;
		rebuildFragments();
	}

	@NonNull
	@Override
	public Fragment getItem(int i) {
		return fragments.get(i);
	}


	@Override
	public int getCount() {
		// The count comes from themeIds, not from fragments. The two stay equal because each
		// rebuild adds one fragment per id.
		return themeIds ==null?0:themeIds.length;
	}

	public List<Fragment> getFragments(){ return fragments; }

	public void advanceIdBase(int advanceAmount) {
		idBase += getCount() + advanceAmount;
	}
}
