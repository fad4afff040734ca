package com.melnodex.child.story.ui.tablet;

import android.os.Bundle;

import androidx.annotation.o0_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melnodex.child.story.ui.tablet.fragment.ModuleFragment;
import com.google.android.material.R;

/**
 * Keeps the five tab fragments in one container and shows exactly one at a time by hiding the
 * others.
 */
public class TabletTabFragments {

    private final int tabCount = 5;
    private FragmentManager fragmentManager;
    private Fragment currentFragment;
    private Fragment[] fragments;

    public TabletTabFragments(@o0_2 FragmentManager manager) {
        fragmentManager = manager;
        initFragments();
    }

    public void selectTab(int tabIndex) {
        // A transaction is always committed, even for an out-of-range index, which then changes
        // nothing.
        FragmentTransaction transaction = fragmentManager.b();
        if (tabIndex >= 0 && tabIndex < tabCount) {
            if (currentFragment != null) {
                transaction.t(currentFragment);
                currentFragment.s3(false);
            }

            // A fragment is set as current only if it exists. Otherwise the previous one stays
            // hidden and currentFragment still points to it.
            if (fragments[tabIndex] != null) {
                transaction.M(fragments[tabIndex]);
                fragments[tabIndex].s3(true);
                currentFragment = fragments[tabIndex];
            }
        }
        transaction.n();
    }

    public ModuleFragment getMineFragment() {
        // Index 3 is the "mine" tag. It returns null when the fragments are missing or when mine
        // is the fragment currently shown.
        if (fragments == null || currentFragment == fragments[3]) {
            return null;
        }
        return (ModuleFragment) fragments[3];
    }

    public TabletTabFragments initFragments() {
        FragmentTransaction transaction = fragmentManager.b();
        String[] tags = {"cartoon", "song", "story", "mine", "search"};

        fragments = new Fragment[tabCount];
        for (int i = 0; i < tabCount; i++) {
            // Fragments restored by tag are reused, not added a second time, so a recreated
            // activity does not stack duplicates. Every fragment starts hidden.
            Fragment f = fragmentManager.g(tags[i]);
            if (f != null) {
                fragments[i] = f;
                transaction.t(fragments[i]);
            } else {
                fragments[i] = new ModuleFragment();
                Bundle args = new Bundle();
                args.putString("tag", tags[i]);
                fragments[i].Z2(args);
                transaction.g(R.id.container, fragments[i], tags[i]);
                transaction.t(fragments[i]);
            }
        }
        transaction.n();
        return this;
    }
}
