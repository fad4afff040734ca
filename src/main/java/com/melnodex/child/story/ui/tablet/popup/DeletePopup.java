/*
 * Single-instance confirmation popup for a deletion. showWithTitle sets the message and shows the
 * popup, and the confirm button runs the registered listener before the popup closes. Cancel and
 * the background layout only close it.
 */
package com.melnodex.child.story.ui.tablet.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.util.BasePopup;

public class DeletePopup extends BasePopup implements View.OnClickListener {
	private TextView messageView;

	private static DeletePopup instance;

	/**
	 * Kept across shows because the instance is shared; each setOnConfirmListener call replaces
	 * the previous listener.
	 */
	private OnConfirmListener confirmListener;

	public static DeletePopup getInstance(@NonNull Context context) {
		if (instance == null) {
			instance = new DeletePopup(context);
		}

		return instance;
	}

	private DeletePopup(Context context) {
		super(context, LayoutInflater.from(context).inflate(R.layout.tablet_popup_window_delete, null), -1, -1);
		super.setupWindow();
	}

	@Override
	protected void initViews(View view) {
		view.findViewById(R.id.popup_layout_delete).setOnClickListener(this);
		view.findViewById(R.id.popup_layout_delete_cancel).setOnClickListener(this);
		view.findViewById(R.id.popup_layout_delete_sure).setOnClickListener(this);

		messageView = view.findViewById(R.id.popup_layout_delete_title);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, confirm just closes the popup like cancel.
		if (v.getId() == R.id.popup_layout_delete_sure) {
			if (confirmListener != null) {
				confirmListener.onConfirm();
			}
		}

		dismiss();
	}

	/**
	 * Depends on messageView, which initViews assigns from the inflated layout.
	 */
	public void showWithTitle(View parent, String message) {
		messageView.setText(message);
		show(parent);
	}

	public DeletePopup setOnConfirmListener(OnConfirmListener listener) {
		this.confirmListener = listener;
		return this;
	}

	public interface OnConfirmListener {
		void onConfirm();
	}
}
