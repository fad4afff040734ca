/*
 * A full-screen popup built in code: a ProgressBar above a line of text on a black backdrop at
 * about 40 percent (alpha 0x66). It is shown centred in the anchor's window and takes focus while
 * it is up.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.PopupWindow;

/** A waiting spinner with a line of text over the screen; closing it can stop the work. */
public class LoadingDialog extends PopupWindow {

    private final TextView textView;

    public LoadingDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.addView(new ProgressBar(context));
        textView = new TextView(context);
        root.addView(textView);
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x66000000));
        // Focusable makes the popup take key events, so the Back key dismisses it.
        setFocusable(true);
    }

    /**
     * Can be called while the popup is showing to change the text in place.
     */
    public void setLoadingText(String text) {
        textView.setText(text);
    }

    public void show(View anchor) {
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
