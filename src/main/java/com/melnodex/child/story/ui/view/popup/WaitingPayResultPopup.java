/*
 * Fixed-size 260x205 dp popup built from the waiting-for-pay-result layout, shared as a single
 * instance created lazily on the application context. initViews attaches no listeners, so its
 * views only display the layout.
 */
package com.melnodex.child.story.ui.view.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;
import com.melnodex.child.story.ui.util.BasePopup;
import app.display.DensityUtils;

public class WaitingPayResultPopup extends BasePopup {
    private static WaitingPayResultPopup instance;

    public WaitingPayResultPopup(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.popwindow_waiting_pay_result, null),
                DensityUtils.dpToPx(context, 260.0F), DensityUtils.dpToPx(context, 205.0F));
        super.setupWindow();
    }

    public static WaitingPayResultPopup getInstance() {
        if (instance == null) {
            instance = new WaitingPayResultPopup(App.getInstance());
        }

        return instance;
    }

    @Override
    protected void initViews(View root) {

    }
}
