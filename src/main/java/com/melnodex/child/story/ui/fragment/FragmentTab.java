/*
 * Holds a tab's id, title and fragment in public fields. The two-argument constructor uses id 0.
 */
package com.melnodex.child.story.ui.fragment;

import androidx.fragment.app.Fragment;

public class FragmentTab {
    public int id;
    public String title;
    public Fragment fragment;

    public FragmentTab(String title, Fragment fragment) {
        this(0, title, fragment);
    }

    public FragmentTab(int id, String title, Fragment fragment) {
        this.id = id;
        this.title = title;
        this.fragment = fragment;
    }
}
