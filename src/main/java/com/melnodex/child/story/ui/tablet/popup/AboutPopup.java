/*
 * Single-instance popup showing the app name with a fixed suffix; a tap on its root layout closes
 * it.
 */
package com.melnodex.child.story.ui.tablet.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.util.BasePopup;

public class AboutPopup extends BasePopup implements View.OnClickListener {
	private static AboutPopup instance;

	/**
	 * The context is used only on the first call; later calls return the same popup, built with
	 * that first context.
	 */
	public static AboutPopup getInstance(@NonNull Context context) {
		if (instance == null) {
			instance = new AboutPopup(context);
		}

		return instance;
	}

	private AboutPopup(Context context) {
		super(context, LayoutInflater.from(context).inflate(R.layout.tablet_popup_window_about, null), -1, -1);
		super.setupWindow();
	}

	@Override
	protected void initViews(View view) {
		view.findViewById(R.id.popup_layout_about).setOnClickListener(this);

		TextView text = view.findViewById(R.id.tablet_about_title);
		// The app name string from resources, joined with a literal suffix.
		text.setText(view.getContext().getText(R.string.app_name) + " 3.0.0.2_google");
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
