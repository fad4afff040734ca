/*
 * Single-instance drop-down menu with two entries, each of which closes the menu and opens either
 * the cache-clearing popup or the about popup at the tapped view. The menu itself is built on the
 * application context. The Activity last passed to getInstance is kept in a static field and used
 * to open the follow-up popups and to convert the drop-down offset.
 */
package com.melnodex.child.story.ui.tablet.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;
import com.melnodex.child.story.ui.util.BasePopup;
import app.display.DensityUtils;

public class MorePopup extends BasePopup implements View.OnClickListener {
	private static MorePopup instance;

	private static Activity activity;

	/**
	 * Replaced on every getInstance call, even when the popup already exists, so it reflects the
	 * latest caller.
	 */
	public static MorePopup getInstance(Activity activity) {
		if (instance == null) {
			instance = new MorePopup(App.getInstance());
		}
		MorePopup.activity = activity;

		return instance;
	}

	@SuppressLint("InflateParams")
	private MorePopup(Context context) {
		super(context, LayoutInflater.from(context).inflate(R.layout.tablet_popup_window_more, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(context, 100.0F));
		super.setupWindow();
	}

	@Override
	protected void initViews(View view) {
		view.findViewById(R.id.tablet_more_popup_clear).setOnClickListener(this);
		view.findViewById(R.id.tablet_more_popup_about).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dismisses first, then opens the chosen popup anchored to the same entry view. Those
		// popups are single instances too, so the activity matters only the first time each is
		// built.
		dismiss();

		switch (v.getId()) {
			case R.id.tablet_more_popup_clear:
				ClearCachePopup.getInstance(activity).show(v);
				break;

			case R.id.tablet_more_popup_about:
				AboutPopup.getInstance(activity).show(v);
				break;

			default:
				break;
		}
	}

	@Override
	protected void performShow(View parent) {
		// Dropped below the anchor, shifted right by 17 pixels and down by 23 dp converted with
		// the Activity's density.
		showAsDropDown(parent, 17, DensityUtils.dpToPx(activity, 23.0F));
	}
}
