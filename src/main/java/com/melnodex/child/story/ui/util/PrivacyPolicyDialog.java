/*
 * Presents the privacy policy and user agreement for acceptance, turning the two bracketed titles
 * in the text into links that open a web page. show attaches the activity and listener before
 * showing, because onCreate builds the links from the activity. The dialog cannot be cancelled.
 * Agreeing records consent, closes the dialog and notifies the listener, while disagree or close
 * only notify and leave the dialog open for the listener to handle.
 */
package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.child.story.ui.activity.WebViewActivity;

/**
 * 隐私政策与用户协议弹窗
 */
public class PrivacyPolicyDialog extends Dialog implements View.OnClickListener {
    /**
     * Used for the link colour, the package name and starting the web page, so it must be set
     * before show is called.
     */
    private Activity activity;
    private PrivacyListener callback;

    public PrivacyPolicyDialog(@NonNull Context context) {
        super(context, R.style.ChooseAgeDialog);
    }

    private void bindButtons() {
        findViewById(R.id.bt_agree).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.bt_disagree).setOnClickListener(this);
    }

    private void setupContent() {
        TextView desView = findViewById(R.id.tv_content);
        String string = getContext().getResources().getString(R.string.privacy_dialog_des);
        SpannableString printInfo = new SpannableString(string);

        // The first pair of 《 and 》 marks becomes the privacy link, and the span end adds one so
        // the closing mark is included. For example, in "a《P》b《U》" the first pair sits at 1..3,
        // giving the span [1,4).
        int privacy1StartIndex = string.indexOf("《");
        int privacy1EndIndex = string.indexOf("》");
        if (privacy1StartIndex >= 0 && privacy1EndIndex >= 0) {
            ClickableSpan clickableForegroundColorSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(activity.getResources().getColor(R.color.blue_permission));
                }

                @Override
                public void onClick(View widget) {
                    openWebPage("隐私政策", "https://docs.example/privacy/privacy_policy.html?pkg=" + activity.getPackageName());
                }
            };
            printInfo.setSpan(clickableForegroundColorSpan, privacy1StartIndex, privacy1EndIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Needed so that taps on the spans reach their onClick methods.
            desView.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // The second search starts after the first closing mark. If no closing mark was found,
        // -1+1 gives 0 and the search runs from the start of the text. In the example above it
        // starts at 4 and finds 5..7, which becomes the user agreement link.
        int privacy2StartIndex = string.indexOf("《", Math.max(privacy1EndIndex + 1, 0));
        int privacy2EndIndex = string.indexOf("》", Math.max(privacy1EndIndex + 1, 0));
        if (privacy2StartIndex >= 0 && privacy2EndIndex >= 0) {
            ClickableSpan clickableForegroundColorSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);

                    ds.setColor(activity.getResources().getColor(R.color.blue_permission));
                }

                @Override
                public void onClick(View widget) {
                    openWebPage("用户协议", "https://docs.example/privacy/user_policy.html?pkg=" + activity.getPackageName());
                }
            };
            printInfo.setSpan(clickableForegroundColorSpan, privacy2StartIndex, privacy2EndIndex + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        desView.setText(printInfo);
    }

    private void openWebPage(String title, String url) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("adTitle", title);
        intent.putExtra("adUrl", url);
        activity.startActivity(intent);
    }

    public static void show(Activity ac, PrivacyListener listener) {
        if (ac == null) {
            return;
        }

        PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(ac);
        dialog.callback = listener;
        dialog.activity = ac;
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Consent is saved before dismiss and the callback, so it is recorded whatever the
        // listener does next.
        if (id == R.id.bt_agree) {
            PreferencesUtils.setAdmitPrivacyPolicy();
            dismiss();
            if (callback != null) {
                callback.onAgree();
            }
        } else if (id == R.id.bt_disagree || id == R.id.iv_close) {
            if (callback != null) {
                callback.onDisagree();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupwindow_privacy);

        // Blocks back presses and outside taps, so one of the three buttons must be used.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        setupContent();
        bindButtons();
    }

    public interface PrivacyListener {

        void onAgree();

        void onDisagree();
    }
}
