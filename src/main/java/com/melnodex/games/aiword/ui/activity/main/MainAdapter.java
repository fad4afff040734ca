/*
 * Supplies the home pager's fragments by position, with getCount fixed at four so positions run
 * from 0 to 3. FragmentPagerAdapter calls getItem only when the manager holds no fragment for a
 * position, so each factory runs when its page is first needed.
 */
package com.melnodex.games.aiword.ui.activity.main;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/** The reading home's four pages, in the tab bar's order: reading, works wall, library, mine. */
public class MainAdapter extends FragmentPagerAdapter {

    public MainAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return BooksFragment.newInstance();
            case 1:
                return WorksWallFragment.newInstance();
            case 2:
                return LibraryFragment.newInstance();
            // The default branch serves position 3, and would also serve any other position.
            default:
                return MineFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return 4;
    }
}
