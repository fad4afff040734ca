/*
 * Explains requested permissions before they are asked for, then hands control back through a
 * confirm listener. showIfNeeded decides whether to show anything, then stores the listener and
 * permission array on a new dialog. onCreate turns each recognised permission into a row in the
 * list container. The dialog cannot be cancelled, so the agree button is the only way out, and it
 * dismisses before confirming.
 */
package com.melnodex.child.story.ui.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.util.PermissionPrefs;

/**
 * 申请权限前弹窗提示
 */
public class PermissionDialog extends Dialog implements View.OnClickListener {
	private OnConfirmListener callback;

	private String[] permissions;

	public PermissionDialog(@NonNull Context context) {
		super(context, R.style.ChooseAgeDialog);
	}

	/**
	 * Inflated with no parent, so the row receives the container's default layout params when it
	 * is added.
	 */
	private void addPermissionItem(int icon, int title, int des) {
		ConstraintLayout view = (ConstraintLayout) getLayoutInflater().inflate(R.layout.layout_permission_item, null);
		ImageView iconView = view.findViewById(R.id.iv_permission);
		iconView.setImageResource(icon);
		TextView titleView = view.findViewById(R.id.tv_title);
		titleView.setText(title);
		TextView desView = view.findViewById(R.id.tv_des);
		desView.setText(des);

		LinearLayout layout = findViewById(R.id.ll_permissions);
		layout.addView(view);
	}

	/**
	 * Only the three permissions checked here produce a row; any other string adds nothing. The
	 * two storage permissions share an icon and title but differ in description, so passing both
	 * gives two storage rows.
	 */
	private void addPermissionRow(String permission) {
		if (TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			addPermissionItem(R.drawable.ic_permission_storage,R.string.permission_title_storage,R.string.permission_des_storage);
		} else if (TextUtils.equals(permission, Manifest.permission.READ_EXTERNAL_STORAGE)) {
			addPermissionItem(R.drawable.ic_permission_storage,R.string.permission_title_storage,R.string.permission_des_storage_read);
		} else if (TextUtils.equals(permission, Manifest.permission.READ_PHONE_STATE)) {
			addPermissionItem(R.drawable.ic_permission_device,R.string.permission_title_device,R.string.permission_des_device);
		}
	}

	private void showPermissions() {
		// Reads the array that showIfNeeded assigns. onCreate runs during show, so the array must
		// be set before show is called.
		for (int i = 0; i < permissions.length; i++) {
			addPermissionRow(permissions[i]);
		}
	}

	private void bindAgreeButton() {
		findViewById(R.id.bt_agree).setOnClickListener(this);
	}

	public static void showIfNeeded(Activity ac,String[] permissions, OnConfirmListener listener) {
		if (ac == null) {
			return;
		}

		if(permissions == null || permissions.length == 0){
			return;
		}

		// This ends true only if isNotAsked returns true for every permission; the loop stops at
		// the first false. In that case the listener is called at once and no dialog appears. For
		// example, two permissions that both return true skip the hint entirely.
		boolean allNeedNotAsk = true;
		for(int i = 0 ; i < permissions.length ; i++){
			allNeedNotAsk = PermissionPrefs.isNotAsked(permissions[i]);
			if(!allNeedNotAsk){
				break;
			}
		}

		if(allNeedNotAsk){
			if(listener != null){
				listener.onConfirm();
			}
			return;
		}

		PermissionDialog dialog = new PermissionDialog(ac);
		dialog.callback = listener;
		dialog.permissions = permissions;
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bt_agree) {
			dismiss();
			if (callback != null) {
				callback.onConfirm();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popupwindow_permission_hint);

		setCancelable(false);
		setCanceledOnTouchOutside(false);

		showPermissions();
		bindAgreeButton();
	}

	public interface OnConfirmListener {
		void onConfirm();
	}
}
