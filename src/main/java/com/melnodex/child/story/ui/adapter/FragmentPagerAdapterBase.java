package com.melnodex.child.story.ui.adapter;

import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.melnodex.base.log.Logger;

/**
 * Fragment pager that looks up existing fragments by a tag made from this adapter's hash and the
 * item id. Only a fragment that becomes current through setPrimaryItem gets setMenuVisibility(true) and setUserVisibleHint(true).
 */
public abstract class FragmentPagerAdapterBase extends PagerAdapter {
	private static final String TAG = "FragmentPagerAdapter";

	private final FragmentManager fragmentManager;
	private FragmentTransaction transaction = null;
	private Fragment currentPrimaryItem = null;

	public FragmentPagerAdapterBase(FragmentManager fm) {
		fragmentManager = fm;
	}

	public abstract Fragment createFragment(int position);

	@Override
	public void startUpdate(ViewGroup container) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// One transaction is created lazily and shared by instantiateItem and destroyItem until finishUpdate commits it.
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		// Do we already have this fragment?
		long itemId = getFragmentId(position);
		// The tag includes this adapter's hashCode, so two adapters on one manager do not share
		// fragments.
		String name = makeFragmentTag(itemId);
		Fragment fragment = fragmentManager.findFragmentByTag(name);
		if (fragment != null) {
			Logger.debug(TAG, "Attaching item #" + itemId + ": f=" + fragment);
			transaction.attach(fragment);
		} else {
			fragment = createFragment(position);
			Logger.debug(TAG, "Adding item #" + itemId + ": f=" + fragment);
			transaction.add(container.getId(), fragment, makeFragmentTag(itemId));
		}
		// Every fragment except the current primary gets setMenuVisibility(false) and setUserVisibleHint(false).
		if (fragment != currentPrimaryItem) {
			fragment.setMenuVisibility(false);
			fragment.setUserVisibleHint(false);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		long itemId = getFragmentId(position);
		String itemIdString = String.valueOf(object);
		Fragment fragment = (Fragment) object;
		Logger.debug(TAG, "Detaching item #" + itemId + ": f=" + itemIdString
				+ " v=" + fragment.getView());
		transaction.detach(fragment);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		// Flags change only when the primary fragment actually changes. A null object just clears
		// the old primary.
		if (fragment != currentPrimaryItem) {
			if (currentPrimaryItem != null) {
				currentPrimaryItem.setMenuVisibility(false);
				currentPrimaryItem.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			currentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		// Commits only when instantiateItem or destroyItem queued work, then resets the field so the next call starts a
		// new transaction.
		if (transaction != null) {
			transaction.commitAllowingStateLoss();
			transaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public Parcelable saveState() {
		// No pager state is saved, and restoreState ignores any restored state.
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * Item ids default to the position, so tags follow positions. Override this to keep a
	 * fragment's tag stable when pages move.
	 */
	public long getFragmentId(int position) {
		return position;
	}

	private String makeFragmentTag(long id) {
		return "android:switcher:" + hashCode() + ":" + id;
	}

}
