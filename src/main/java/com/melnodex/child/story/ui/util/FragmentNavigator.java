/*
 * Runs fragment transactions on MainActivity.Instance or a given activity and keeps fragmentStack,
 * a static mirror of the tag and fragment pairs it shows, in step with the FragmentManager back
 * stack. showFragment adds a fragment, a back-stack entry and a matching pair; popFragment pops
 * the newest entry and one pair; clearBackStack empties both. replaceFragment adds a back-stack
 * entry but pushes no pair, and findFragment, getTopFragment and getTopTag read only the mirror.
 */
package com.melnodex.child.story.ui.util;

import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.messagemgr.events.FragmentEvents;
import com.melnodex.core.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Stack;

public class FragmentNavigator {

    static final String TAG = "FragmentControl";
    public static final String MAIN_FRAGMENT = "TabFragment";
    enum FragmentType {
        Type_Main_Flag, Type_Sub_Flag, Type_Content_Flag
    }
    /**
     * Ordered from the oldest pair at index 0 to the newest at the top, and shared by every caller
     * because it is static.
     */
    static Stack<Pair<String, Fragment>> fragmentStack = new Stack<>();

    public static void switchToTab(FragmentActivity activity, int tabPosition, String title) {
        // clearBackStack always returns true, so the title event is always posted once the back
        // stack and the mirror have been emptied.
        if (clearBackStack(activity)) {
            MainActivity mainActivity = MainActivity.Instance;
            EventBus.getDefault().post(new FragmentEvents.TitleEvent(title));
        }
    }

    // 应用内显示Fragment

    public static final void replaceMainContent(int id, Fragment fragment) {
        replaceFragment(MainActivity.Instance, id, fragment);
    }

    public static final void replaceFragment(FragmentActivity activity, int id, Fragment fragment) {
        FragmentManager fm = activity.getSupportFragmentManager();
        replaceFragment(fm, id, fragment);
    }

    /**
     * Replaces whatever sits in container id, records an unnamed back-stack entry so Back can
     * return to it, and commits even if the activity state has already been saved.
     */
    public static final void replaceFragment(FragmentManager fm, int id, Fragment fragment) {
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(id, fragment);
        ft.setTransition(0);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    // 应用内弹出Fragment
    public static final boolean popMainFragment() {
        return popFragment(MainActivity.Instance);
    }

    public static final boolean popFragment(FragmentActivity activity) {
        return popFragment(activity.getSupportFragmentManager(), 0);
    }

    /**
     * count is the number of back-stack entries to keep: nothing is popped unless there are more
     * than count, and any failure is logged and reported as false.
     */
    public static final boolean popFragment(FragmentManager fm, int count) {
        try {
            if (fm.getBackStackEntryCount() > count) {
                int id = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getId();
                fm.popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                popFragments(1);
                return true;
            }
        } catch (Throwable e) {
            Logger.error("NavigationUtil", e);
        }
        return false;
    }

    static void popFragments(int count) {
        for (int i = 0; i < count; i++) {
            if (fragmentStack.size() > 0) {
                Pair<String, Fragment> frag = fragmentStack.pop();
                Logger.info(TAG, "pop fragment:" + frag.first);
            } else {
                Logger.debug(TAG, "pop fragment error");
            }
        }
    }

    static void pushFragment(Fragment frg, String tag) {
        Pair<String, Fragment> tList = new Pair<String, Fragment>(tag, frg);
        fragmentStack.push(tList);
    }

    public static boolean showMainFragment(Fragment fragment, String fragTag) {
        return FragmentNavigator.showMainFragment(fragment, fragTag, 0);
    }

    /**
     * Always returns true when it finishes; errors surface as exceptions, which the public show
     * methods catch.
     */
    private static boolean showFragment(FragmentActivity activity, Fragment fragment, String fragTag, FragmentType fragType, int animId) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (animId != 0) {
            ft.setCustomAnimations(animId, 0);
        }

        // Sub fragments go into the tab content area and every other type goes into the app child
        // layout.
        if (FragmentType.Type_Sub_Flag == fragType) {
            ft.add(R.id.realtabcontent, fragment, fragTag);
        } else {
            ft.add(R.id.app_child_layout, fragment, fragTag);
        }
        // This runs before the new pair is pushed, so the fragment hidden is the one second from
        // the top: with [A, B] already on the stack, A is hidden and B stays visible.
        if (fragmentStack.size() > 1) {
            Fragment f = fragmentStack.get(fragmentStack.size() - 2).second;
            ft.hide(f);
        }
        ft.setTransition(0);

        ft.addToBackStack(fragTag);
        // The pair is pushed under the same tag as the back-stack entry, so popFragment can keep
        // the mirror in step with the back stack.
        pushFragment(fragment, fragTag);
        ft.commitAllowingStateLoss();
        return true;
    }

    /**
     * animType is passed on as the enter animation resource id, with 0 meaning none, and any
     * Throwable from the transaction becomes a false result.
     */
    public static boolean showMainFragment(Fragment fragment, String tag, int animType) {
        try {
            FragmentType fragType = FragmentType.Type_Main_Flag;
            FragmentNavigator.showFragmentInMain(fragment, tag, fragType, animType);
            return true;
        } catch (Throwable e) {
            Logger.debug(TAG, "show main fragement error");
        }
        return false;
    }

    /**
     * Works like showMainFragment with no animation but puts the fragment in the tab content area;
     * only Exception is caught here, not every Throwable.
     */
    public static boolean showSubFragment(Fragment uFragment, String uTag) {
        boolean bRet = false;
        try {
            FragmentType fragType = FragmentType.Type_Sub_Flag;
            FragmentNavigator.showFragmentInMain(uFragment, uTag, fragType, 0);
            bRet = true;
        } catch (Exception e) {
            Logger.debug(TAG, "show sub fragement error");
        }
        return bRet;
    }

    static void clearStack() {
        fragmentStack.clear();
    }


    private static boolean showFragmentInMain(Fragment fragment, String tag, FragmentType fragType, int animId) {
        return showFragment(MainActivity.Instance, fragment, tag, fragType, animId);
    }
    public static Fragment findFragment(String tag) {
        if (StringUtils.isEmpty(tag))
            return null;
        int size = fragmentStack.size();
        // Scans from the oldest pair, so when tags repeat, the earliest matching fragment is
        // returned.
        for (int i = 0; i < size; ++i) {
            Pair<String, Fragment> tList = fragmentStack.get(i);
            if (tList.first.equals(tag))
                return tList.second;
        }
        return null;
    }

    public static Fragment getTopFragment() {
        if (fragmentStack.size() > 0) {
            return fragmentStack.get(fragmentStack.size() - 1).second;
        }
        return null;
    }

    public static String getTopTag() {
        if (fragmentStack.size() > 0) {
            return fragmentStack.get(fragmentStack.size() - 1).first;
        }
        // An empty mirror reports the main tab fragment tag.
        return MAIN_FRAGMENT;
    }

    public static boolean clearBackStack(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        clearStack();
        return true;
    }
}
