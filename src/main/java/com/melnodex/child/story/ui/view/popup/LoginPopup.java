/*
 * Shows a full-screen sign-in popup that logs the user in through UserManager on the WEIXIN or QQ
 * platform, but only after an agreement checkbox is ticked. One shared instance is built on the
 * application context and reused. The static host activity is replaced on each getInstance call
 * and is used to start the login and the policy web pages. Callers must fetch the instance first
 * and set the login callback afterwards, because getInstance clears it. The agreement flag starts
 * unchecked when the views are bound and is reset on every show.
 */
package com.melnodex.child.story.ui.view.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.child.story.data.Callbacks.ResultCallback;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.melnodex.child.story.ui.activity.WebViewActivity;
import com.melnodex.child.story.ui.util.BasePopup;
import com.melnodex.ui.widget.DuoImageView;

public class LoginPopup extends BasePopup implements OnClickListener {

    /**
     * Replaced on every getInstance call; the login and the policy links launch from this
     * activity, so it must be set before any button is tapped.
     */
    private static Activity hostActivity = null;
    private static LoginPopup instance = null;


    /**
     * Gate for both login buttons; show() resets it to false, so consent is asked for again each
     * time the popup opens.
     */
    private boolean agreed;

    private ImageView agreeImage;

    private ResultCallback<DuoUser> loginCallback;

    /**
     * The instance is created once with the application context, so its views are not tied to any
     * one activity. The callback is cleared on each call, so a callback left by an earlier caller
     * is never reused.
     */
    public static LoginPopup getInstance(Activity act) {
        hostActivity = act;
        if (instance == null) {
            instance = new LoginPopup(App.getInstance());

        }
        instance.loginCallback = null;

        return instance;
    }

    public LoginPopup(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.popwindow_user_login, null), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setupWindow();
    }

    @Override
    protected void initViews(View root) {
        // Tapping the backdrop dismisses the popup. container_layout also gets this listener but
        // falls to the default case, so taps on the content are consumed instead of reaching the
        // backdrop and closing it.
        root.findViewById(R.id.root_layout).setOnClickListener(this);


        DuoImageView qqLoginBtn = root.findViewById(R.id.qq_login_btn);
        // Each login button is null-checked, so a layout without one of them still binds.
        if (qqLoginBtn != null)
            qqLoginBtn.setOnClickListener(this);

        DuoImageView wxLoginBtn = root.findViewById(R.id.wx_login_btn);
        if (wxLoginBtn != null)
            wxLoginBtn.setOnClickListener(this);
        root.findViewById(R.id.container_layout).setOnClickListener(this);
        bindAgreement(root);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root_layout:
                dismiss();
                break;
            case R.id.wx_login_btn:
                // Without agreement the tap only shows a hint toast, and the popup stays open.
                if (!checkAgreed()) {
                    return;
                }
                // The popup closes before login starts, so the login flow runs over the host
                // activity.
                dismiss();
                UserManager.getInstance().login(hostActivity, SHARE_MEDIA.WEIXIN, loginCallback);
                break;
            case R.id.qq_login_btn:
                if (!checkAgreed()) {
                    return;
                }
                dismiss();
                UserManager.getInstance().login(hostActivity, SHARE_MEDIA.QQ, loginCallback);
                break;
            case R.id.iv_agree: {
                agreed = !agreed;
                agreeImage.setImageResource(agreed ? R.drawable.ic_login_agreement_choosed : R.drawable.ic_login_agreement_unchoosed);
                // The new state is also stored under this preference key; show() still resets the
                // in-memory flag to false on the next open.
                PrefUtils.putBoolean("key_login_user_pricavy", agreed);
                break;
            }
            default:
                break;
        }
    }

    private boolean checkAgreed() {
        if (!agreed) {
            ToastUtils2.show("请先勾选页面下方的《用户协议》《隐私政策》");
        }
        return agreed;
    }

    private void bindAgreement(View root) {
        View iv = root.findViewById(R.id.iv_agree);
        iv.setOnClickListener(this);

        agreeImage = root.findViewById(R.id.iv_agree);
        agreed = false;
        agreeImage.setImageResource(agreed ? R.drawable.ic_login_agreement_choosed : R.drawable.ic_login_agreement_unchoosed);

        setAgreementText(root);
    }

    private void setAgreementText(View root) {
        TextView hint = root.findViewById(R.id.tv_agree);
        String tips = App.getInstance().getResources().getString(R.string.login_hint);
        SpannableString ss = new SpannableString(tips);
        ClickableSpan userSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("adTitle", "用户协议");
                intent.putExtra("adUrl", "http://cdn.policy.example/policy/user_policy_pirate.html");
                hostActivity.startActivity(intent);
            }
        };
        ClickableSpan secretSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("adTitle", "隐私政策");
                intent.putExtra("adUrl", "http://cdn.policy.example/policy/privacy_policy_new.html");
                hostActivity.startActivity(intent);
            }
        };
        // The spans use fixed character offsets with an exclusive end, so login_hint must hold the
        // first title at characters 2 to 7 and the second at 9 to 14. Offset 8, between them, is
        // not clickable. Any change to the string's wording must be matched by changing these
        // numbers.
        ss.setSpan(userSpan, 2, 8, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#5abfff")), 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(secretSpan, 9, 15, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#5abfff")), 9, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        hint.setText(ss);
        // The ClickableSpans receive taps only with LinkMovementMethod installed.
        hint.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void show(View parView) {
        super.show(parView);

        // The reset runs after super.show, so the checkbox appears unchecked on every open
        // whatever state was stored earlier.
        if (agreeImage != null) {
            agreed = false;
            agreeImage.setImageResource(agreed ? R.drawable.ic_login_agreement_choosed : R.drawable.ic_login_agreement_unchoosed);
        }
    }

    /**
     * Must be called after getInstance, which clears this field; otherwise login runs with a null
     * callback.
     */
    public void setLoginCallback(ResultCallback<DuoUser> callback) {
        loginCallback = callback;
    }
}
