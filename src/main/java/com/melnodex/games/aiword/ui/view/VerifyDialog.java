package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The parents' check (VerifyView: a small sum with choices) over the whole screen, before what
 * a child should not open alone. The listener hears whether the answer was right.
 */
public class VerifyDialog extends PopupWindow {

    private final VerifyView verifyView;

    public VerifyDialog(Context context) {
        super(context);
        verifyView = new VerifyView(context);
        setContentView(verifyView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(0x99000000));
        // The popup covers the whole screen, and a touch on the darkened area may close it.
        setOutsideTouchable(true);
    }

    public void setOnOptionClickedListener(VerifyView.OnOptionClickedListener listener) {
        verifyView.setOnOptionClickedListener(listener);
    }

    /**
     * Sets the same single listener as setOnOptionClickedListener, so whichever is called last
     * wins.
     */
    public void setOnAnsweredListener(VerifyView.OnOptionClickedListener listener) {
        verifyView.setOnOptionClickedListener(listener);
    }

    /** Shows a new question over the window of anchor. */
    public void show(View anchor) {
        verifyView.refreshQuestion();
        showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void showAtView(View anchor) {
        show(anchor);
    }
}
