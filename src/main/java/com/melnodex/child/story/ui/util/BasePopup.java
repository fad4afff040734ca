/*
 * A PopupWindow base class: subclasses supply initViews and may override performShow and
 * refreshSelection. A subclass calls setupWindow once its content view is set. setupWindow makes
 * the window focusable and closable by outside touches, gives it a 1x1 bitmap background, hooks
 * dismissal, then runs initViews. show, showDropDownAt and showLocationAt each display the window,
 * then call refreshSelection, then onShown. On dismissal, onDismissed forwards to the optional
 * OnPopupDismissListener.
 */
package com.melnodex.child.story.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.melnodex.child.games.babysong.ui.main.MainActivity;

public abstract class BasePopup extends PopupWindow {

    protected Context context;

    public BasePopup(Context context) {
        this.context = context;
    }

    public BasePopup(Context context, View contentView, int width, int height) {
        super(contentView, width, height);
        this.context = context;
    }

    protected abstract void initViews(View contentView);

    protected void setupWindow() {
        setFocusable(true);
        setOutsideTouchable(true);
        // The outside-touchable setting relies on a background drawable being set. The freshly
        // created 1x1 ARGB_8888 bitmap has all pixels at zero, so it draws nothing.
        setBackgroundDrawable(new BitmapDrawable(context.getResources(),
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                onDismissed();
            }
        });
        // Runs last, so initViews sees a window that is already configured.
        initViews(getContentView());
    }

    protected void onDismissed() {
        if (null != dismissCallback) {
            dismissCallback.onDismiss2();
        }
        MainActivity activity = MainActivity.Instance;
    }

    public void show(View anchor) {
        // The window is displayed before refreshSelection runs, so the checked state is rebuilt
        // from current data every time the popup appears.
        performShow(anchor);
        refreshSelection();
        onShown();
    }

    protected void performShow(View anchor) {
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    protected void refreshSelection() {

    }

    protected void onShown() {
        MainActivity activity = MainActivity.Instance;
    }

    public void showDropDownAt(View anchor, int xoff, int yoff) {
        showAsDropDown(anchor, xoff, yoff);
        refreshSelection();
        onShown();
    }

    public void showLocationAt(View anchor, int gravity, int xoff, int yoff) {
        showAtLocation(anchor, gravity, xoff, yoff);
        refreshSelection();
        onShown();
    }

    /**
     * Holds at most one callback: setDismissCallback replaces it and null clears it.
     */
    private OnPopupDismissListener dismissCallback = null;

    public void setDismissCallback(OnPopupDismissListener callback) {
        dismissCallback = callback;
    }

    public interface OnPopupDismissListener {
        void onDismiss2();
    }
}
