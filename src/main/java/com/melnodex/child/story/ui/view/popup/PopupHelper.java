/*
 * Shows a full-screen, right-aligned dialog that cannot be cancelled with back or with an outside
 * tap. Both of its buttons open a MathQuizDialog, and only a correct answer dismisses this dialog,
 * so solving the quiz is the only way to close it.
 */
package com.melnodex.child.story.ui.view.popup;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.util.DialogUtils;
import com.melnodex.child.story.ui.util.MathQuizDialog;

public class PopupHelper extends Dialog implements View.OnClickListener {
    private Activity activity;

    public PopupHelper(Activity context) {
        super(context, R.style.DialogRight);
        activity = context;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_timer_end, null);
        setContentView(contentView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on first show, after the constructor has installed the content view whose ids are
        // looked up here.
        bindListeners();
    }

    private void bindListeners() {
        findViewById(R.id.v_play).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    /**
     * Window attributes are applied before show, so the dialog opens at full size against the
     * right edge with immersive mode already set on its window.
     */
    public static void show(Activity activity) {
        Dialog dialog = new PopupHelper(activity);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.RIGHT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        DialogUtils.enterImmersiveMode(window);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.v_play:
                // The quiz opens on the host activity. A wrong answer leaves this dialog up,
                // because only onCorrect dismisses it.
                MathQuizDialog.show(activity, new MathQuizDialog.OnAnswerListener() {
                    @Override
                    public void onCorrect() {
                        dismiss();
                    }
                });
                break;
            default:
                break;
        }
    }
}
