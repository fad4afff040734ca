/*
 * A two-button confirmation dialog with caller-supplied title, button texts and callback. The
 * static show method fills the fields before show(), because onCreate reads them in bindTexts.
 * Either button dismisses the dialog and then notifies the callback; a null activity shows
 * nothing.
 */
package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melnodex.child.games.babysong.R;

public class ConfirmDialogUtils extends Dialog implements View.OnClickListener {

    /**
     * May be null, in which case the buttons still close the dialog.
     */
    private ConfirmCallback listener;

    private String title;
    private String confirmText;
    private String cancelText;
    /**
     * Passed straight to setCancelable. When true, the back key closes the dialog without calling
     * either callback method.
     */
    private boolean cancelable;


    public ConfirmDialogUtils(@NonNull Context context) {
        super(context, R.style.ChooseAgeDialog);
    }

    /**
     * Shorthand for show with cancelable set to true.
     */
    public static void showCancelable(Activity act, String title, String cancelText, String confirmText, ConfirmCallback callback) {
        show(act, title, cancelText, confirmText, true, callback);
    }

    public static void show(Activity act, String title, String cancelText, String confirmText, boolean cancelable, ConfirmCallback callback) {

        if (act == null) return;

        ConfirmDialogUtils dialog = new ConfirmDialogUtils(act);
        dialog.listener = callback;
        dialog.title = title;
        dialog.cancelText = cancelText;
        dialog.confirmText = confirmText;
        dialog.cancelable = cancelable;
        dialog.setCancelable(cancelable);

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
            case R.id.bt_confirm:
                // Dismissal happens first, so the dialog is already closed when onConfirm runs.
                dismiss();
                if (null != listener) {
                    listener.onConfirm();
                }
                break;
            case R.id.bt_cancel:
                dismiss();
                if (null != listener) {
                    listener.onCancel();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must supply tv_title, bt_confirm and bt_cancel as TextViews or subclasses of
        // TextView, because bindTexts casts them.
        setContentView(R.layout.popupwindow_close_game);

        bindTexts();
        bindButtons();
    }

    private void bindButtons() {
        findViewById(R.id.bt_confirm).setOnClickListener(this);
        findViewById(R.id.bt_cancel).setOnClickListener(this);
    }

    private void bindTexts() {
        ((TextView)findViewById(R.id.tv_title)).setText(title);
        ((TextView)findViewById(R.id.bt_confirm)).setText(confirmText);
        ((TextView)findViewById(R.id.bt_cancel)).setText(cancelText);
    }


    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }
}
