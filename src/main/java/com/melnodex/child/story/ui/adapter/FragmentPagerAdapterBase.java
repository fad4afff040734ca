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
 * item id. Only a fragment that becomes current through z gets h3(true) and s3(true).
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
	public void C(ViewGroup container) {
	}

	@Override
	public Object s(ViewGroup container, int position) {
		// One transaction is created lazily and shared by s and b until f commits it.
		if (transaction == null) {
			transaction = fragmentManager.b();
		}
		// Do we already have this fragment?
		long itemId = getFragmentId(position);
		// The tag includes this adapter's hashCode, so two adapters on one manager do not share
		// fragments.
		String name = makeFragmentTag(itemId);
		Fragment fragment = fragmentManager.g(name);
		if (fragment != null) {
			Logger.debug(TAG, "Attaching item #" + itemId + ": f=" + fragment);
			transaction.l(fragment);
		} else {
			fragment = createFragment(position);
			Logger.debug(TAG, "Adding item #" + itemId + ": f=" + fragment);
			transaction.g(container.getId(), fragment, makeFragmentTag(itemId));
		}
		// Every fragment except the current primary gets h3(false) and s3(false).
		if (fragment != currentPrimaryItem) {
			fragment.h3(false);
			fragment.s3(false);
		}
		return fragment;
	}

	@Override
	public void b(ViewGroup container, int position, Object object) {
		if (transaction == null) {
			transaction = fragmentManager.b();
		}
		long itemId = getFragmentId(position);
		String itemIdString = String.valueOf(object);
		Fragment fragment = (Fragment) object;
		Logger.debug(TAG, "Detaching item #" + itemId + ": f=" + itemIdString
				+ " v=" + fragment.i1());
		transaction.q(fragment);
	}

	@Override
	public void z(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		// Flags change only when the primary fragment actually changes. A null object just clears
		// the old primary.
		if (fragment != currentPrimaryItem) {
			if (currentPrimaryItem != null) {
				currentPrimaryItem.h3(false);
				currentPrimaryItem.s3(false);
			}
			if (fragment != null) {
				fragment.h3(true);
				fragment.s3(true);
			}
			currentPrimaryItem = fragment;
		}
	}

	@Override
	public void f(ViewGroup container) {
		// Commits only when s or b queued work, then resets the field so the next call starts a
		// new transaction.
		if (transaction != null) {
			transaction.n();
			transaction = null;
			fragmentManager.e();
		}
	}

	@Override
	public boolean t(View view, Object object) {
		return ((Fragment) object).i1() == view;
	}

	@Override
	public Parcelable x() {
		// No pager state is saved, and w ignores any restored state.
		return null;
	}

	@Override
	public void w(Parcelable state, ClassLoader loader) {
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
