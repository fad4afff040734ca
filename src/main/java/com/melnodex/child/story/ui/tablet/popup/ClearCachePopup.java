/*
 * Single-instance confirmation popup for clearing cached data. The confirm button runs the cache
 * cleaner and shows its summary as a toast. Every registered click, including cancel and the
 * background layout, closes the popup.
 */
package com.melnodex.child.story.ui.tablet.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.util.BasePopup;
import com.melnodex.child.story.util.CacheCleaner;

public class ClearCachePopup extends BasePopup implements View.OnClickListener {
	private static ClearCachePopup instance;

	/**
	 * Built once with the first context given; later contexts are ignored.
	 */
	public static ClearCachePopup getInstance(@NonNull Context context) {
		if (instance == null) {
			instance = new ClearCachePopup(context);
		}

		return instance;
	}

	private ClearCachePopup(Context context) {
		super(context, LayoutInflater.from(context).inflate(R.layout.tablet_popup_window_clear_cache, null), -1, -1);
		super.setupWindow();
	}

	@Override
	protected void initViews(View view) {
		view.findViewById(R.id.popup_layout_clear_cache).setOnClickListener(this);
		view.findViewById(R.id.popup_layout_clear_cache_cancel).setOnClickListener(this);
		view.findViewById(R.id.popup_layout_clear_cache_sure).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the confirm button clears the cache, and its summary is shown before the popup is
		// dismissed.
		if (v.getId() == R.id.popup_layout_clear_cache_sure) {
			ToastUtils2.show(CacheCleaner.clearCacheAndSummarize(v.getContext()));
		}

		dismiss();
	}
}
