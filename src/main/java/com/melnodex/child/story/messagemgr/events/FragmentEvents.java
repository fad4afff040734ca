/*
 * Defines events about fragments: a title string, a fragment class paired with a Bundle of
 * arguments, and a fragment class alone. Each event stores its values once at construction and
 * offers getters only. They carry a Class object rather than a fragment instance.
 */
package com.melnodex.child.story.messagemgr.events;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class FragmentEvents {

    public static class TitleEvent {
        private String title;
        public TitleEvent(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    public static class FragmentLaunchEvent {
        private Class<? extends Fragment> fragmentClass;
        private Bundle args;

        /**
         * The Bundle is stored by reference exactly as given, with no null check and no copy.
         */
        public FragmentLaunchEvent(Class<? extends Fragment> fragmentClass, Bundle args) {
            this.fragmentClass = fragmentClass;
            this.args = args;
        }

        public Bundle getArgs() {
            return args;
        }

        public Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }
    }

    public static class FragmentClassEvent {
        private Class<? extends Fragment> fragmentClass;
        public FragmentClassEvent(Class<? extends Fragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        public Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }
    }
}
