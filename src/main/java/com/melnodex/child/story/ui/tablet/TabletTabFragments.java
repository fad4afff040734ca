/*
 * Keeps five tab pages in one container, switching between them with hide and show so each page
 * keeps its state. At construction the fragments are rebuilt or reused by tag, all hidden.
 * selectTab then shows one and tracks it in currentFragment.
 */
package com.melnodex.child.story.ui.tablet;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melnodex.child.story.ui.tablet.fragment.ModuleFragment;
import com.google.android.material.R;

public class TabletTabFragments {

    private final int tabCount = 5;
    private FragmentManager fragmentManager;
    private Fragment currentFragment;
    private Fragment[] fragments;

    public TabletTabFragments(@NonNull FragmentManager manager) {
        fragmentManager = manager;
        initFragments();
    }

    /**
     * An index outside 0..4 still commits a transaction that changes nothing. The commit allows
     * state loss, so a call made after the state is saved does not throw.
     */
    public void selectTab(int tabIndex) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (tabIndex >= 0 && tabIndex < tabCount) {
            if (currentFragment != null) {
                transaction.hide(currentFragment);
                currentFragment.setUserVisibleHint(false);
            }

            if (fragments[tabIndex] != null) {
                transaction.show(fragments[tabIndex]);
                fragments[tabIndex].setUserVisibleHint(true);
                currentFragment = fragments[tabIndex];
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Slot 3 holds the "mine" page. It is returned only while another tab is visible, and null
     * while it is showing.
     */
    public ModuleFragment getMineFragment() {
        if (fragments == null || currentFragment == fragments[3]) {
            return null;
        }
        return (ModuleFragment) fragments[3];
    }

    public TabletTabFragments initFragments() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        String[] tags = {"cartoon", "song", "story", "mine", "search"};

        fragments = new Fragment[tabCount];
        for (int i = 0; i < tabCount; i++) {
            // Fragments that the manager restored under these tags are reused instead of added
            // again, so the container never holds two pages for one tag.
            Fragment f = fragmentManager.findFragmentByTag(tags[i]);
            if (f != null) {
                fragments[i] = f;
                transaction.hide(fragments[i]);
            } else {
                fragments[i] = new ModuleFragment();
                Bundle args = new Bundle();
                args.putString("tag", tags[i]);
                fragments[i].setArguments(args);
                transaction.add(R.id.container, fragments[i], tags[i]);
                transaction.hide(fragments[i]);
            }
        }
        transaction.commitAllowingStateLoss();
        return this;
    }
}
