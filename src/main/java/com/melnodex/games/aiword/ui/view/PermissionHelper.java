package com.melnodex.games.aiword.ui.view;

import android.app.Activity;
import android.app.AlertDialog;

/** Says why a permission is needed before the system asks for it. */
public class PermissionHelper {

    public interface PermissionCallback {
        void onConfirm();
    }

    /** Shows the notice; "OK" goes on to the request (onConfirm). */
    public static void showPermissionNotice(Activity activity, String[] permissions, final PermissionCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("需要存储权限，才能选择图片作为头像。")
                .setPositiveButton(android.R.string.ok, (d, w) -> callback.onConfirm())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
