/*
 * Connects fragments to a ViewPager by batching adds, attaches and detaches into one
 * FragmentTransaction per update. instantiateItem and destroyItem open the transaction when first
 * needed, and finishUpdate commits it. setPrimaryItem moves menu visibility and the user-visible
 * hint to the current page. Fragments are found again by a tag built from the adapter's hash code
 * and the item id, so detached pages are reattached instead of being recreated.
 */
package com.melnodex.child.story.ui.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.melnodex.base.log.Logger;

public abstract class FragmentPagerAdapterEx extends PagerAdapter {
    private static final String TAG = "FragmentPagerAdapter";
    private final FragmentManager fragmentManager;
    /**
     * Open from the first instantiate or destroy call of an update until finishUpdate, and null at
     * all other times.
     */
    private FragmentTransaction currentTransaction = null;
    private Fragment currentPrimaryItem = null;

    public FragmentPagerAdapterEx(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    public void startUpdate(ViewGroup container) {
    }

    public Object instantiateItem(ViewGroup container, int position) {
        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }

        long itemId = this.getItemId(position);
        String name = this.makeTag(itemId);

        // A fragment still in the manager under this tag was detached earlier, so it is reattached
        // instead of calling getItem again.
        Fragment fragment = this.fragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            Logger.debug(TAG, "Attaching item #" + itemId + ": f=" + fragment);
            this.currentTransaction.attach(fragment);
        } else {
            fragment = this.getItem(position);
            Logger.debug(TAG, "Adding item #" + itemId + ": f=" + fragment);
            this.currentTransaction.add(container.getId(), fragment, this.makeTag(itemId));
        }

        // Only the current primary page keeps its menu and visibility hint. Every newly shown page
        // starts hidden until setPrimaryItem selects it.
        if (fragment != this.currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        if (this.currentTransaction == null) {
            this.currentTransaction = this.fragmentManager.beginTransaction();
        }

        long itemId = this.getItemId(position);
        String tagStr = String.valueOf(object);
        Logger.debug(TAG, "Detaching item #" + itemId + ": f=" + tagStr + " v=" + ((Fragment)object).getView());
        // Detach keeps the fragment in the manager, so the tag lookup in instantiateItem can find
        // it later.
        this.currentTransaction.detach((Fragment)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment)object).getView() == view;
    }
    /**
     * No adapter state is saved, and restoreState ignores its input.
     */
    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment)object;
        if (fragment != this.currentPrimaryItem) {
            if (this.currentPrimaryItem != null) {
                this.currentPrimaryItem.setMenuVisibility(false);
                this.currentPrimaryItem.setUserVisibleHint(false);
            }

            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }

            this.currentPrimaryItem = fragment;
        }

    }

    public void finishUpdate(ViewGroup container) {
        if (this.currentTransaction != null) {
            // commitAllowingStateLoss allows a commit even after state has been saved.
            // executePendingTransactions then runs the commit at once rather than later on the
            // main thread.
            this.currentTransaction.commitAllowingStateLoss();
            this.currentTransaction = null;
            this.fragmentManager.executePendingTransactions();
        }

    }

    public long getItemId(int position) {
        return (long)position;
    }

    private String makeTag(long id) {
        // The hash code keeps tags apart between adapters. With hash 123 and id 2, the tag is
        // "android:switcher:123:2". A new adapter instance normally gets new tags, so it does not
        // find fragments added by an earlier instance.
        return "android:switcher:" + this.hashCode() + ":" + id;
    }
}
