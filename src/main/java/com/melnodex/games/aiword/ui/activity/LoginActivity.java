/*
 * Shows a login screen with two login paths: an app login through BookUserMgr and a QR-code login
 * through WxCodeUtils. Both paths require the policy checkbox and report to one shared
 * LoginListener, which routes the user to the next screen. The for_main extra decides whether
 * leaving the screen simply finishes back to the caller or first starts BookMainActivity. EventBus
 * is registered in onStart and unregistered in onDestroy, and its main-thread handlers drive the
 * QR overlay and the first-login VIP banner.
 */
package com.melnodex.games.aiword.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.WordConfig;
import com.melnodex.games.aiword.http.ApiClient;
import com.melnodex.games.aiword.ui.activity.main.BookMainActivity;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.ui.user.User;
import com.melnodex.games.aiword.utils.TimeUtils;
import com.melnodex.games.aiword.utils.ToastUtils2;
import com.melnodex.games.aiword.utils.ShareHelper;
import com.melnodex.games.aiword.utils.WxCodeUtils;
import com.melnodex.games.aiword.utils.PolicyUtils;
import com.melnodex.games.aiword.utils.AppPrefs;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.ConfigLoadEvent;
import events.UserEvents;
import events.WechatEvents;

public class LoginActivity extends BaseActivity {

    private TextView policyText;
    private LinearLayout wechatLoginLayout;
    private CheckBox policyCheckBox;
    private TextView noLoginText;
    private FrameLayout firstLoginVipLayout;
    private LinearLayout wechatCodeLoginLayout;
    private ImageView backButton;
    private ImageView wxCodeImage;
    private ConstraintLayout wxCodeLoginLayout;
    private TextView codeLoginTitle;
    private TextView useWechatScanText;
    private LinearLayout codeScannedLayout;
    /**
     * Set by the listener's onStartLogin and cleared on success or failure. While it is true, a
     * second app-login tap and taps on the no_login link are ignored.
     */
    private boolean loggingIn = false;
    /**
     * Read from the for_main extra in onCreate and false when the extra is absent. When true,
     * exits just finish; when false, they start BookMainActivity before finishing.
     */
    private boolean forMain = false;

    @Override
    public boolean isSwipeBackEnabled() {
        return true;
    }

    /**
     * Turns the whole no_login string into one link. Tapping it while a login is pending does
     * nothing; otherwise it leaves the same way as the tv_not_login button.
     */
    private void setupNoLoginText() {
        String no = getString(R.string.no_login);
        SpannableString spannableString = new SpannableString(no);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (loggingIn) {
                    return;
                }
                if (forMain) {
                    finish();
                } else {
                    Intent intent = new Intent(LoginActivity.this, BookMainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.c_00aaff));
        // Both spans run from 0 to the full length, so the entire text is clickable and colored.
        spannableString.setSpan(clickableSpan, 0, no.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(colorSpan, 0, no.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the TextView never dispatches taps to ClickableSpan.onClick.
        noLoginText.setMovementMethod(new LinkMovementMethod());
        noLoginText.setText(spannableString);
    }

    /**
     * Finds the privacy and user policy phrases inside agreed_policy with indexOf and makes each
     * one a colored link to PolicyUtils.openPolicy. agreed_policy must contain both phrases
     * exactly, because a missing phrase gives index -1 and setSpan rejects a negative start.
     */
    private void setupPolicyText() {
        String agred = getString(R.string.agreed_policy);
        String pp = getString(R.string.private_policy);
        String up = getString(R.string.user_policy);
        int ppstart = agred.indexOf(pp);
        int upstart = agred.indexOf(up);
        SpannableString spannableString = new SpannableString(agred);
        ClickableSpan ppClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The page title comes from private_policy2, not from the phrase that was matched
                // in the text.
                PolicyUtils.openPolicy(LoginActivity.this, getString(R.string.private_policy2), PolicyUtils.getPrivacyPolicyUrl());
            }
        };
        spannableString.setSpan(ppClick, ppstart, ppstart + pp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.c_00aaff));
        spannableString.setSpan(colorSpan, ppstart, ppstart + pp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        ClickableSpan upClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                PolicyUtils.openPolicy(LoginActivity.this, getString(R.string.user_policy2), PolicyUtils.getUserPolicyUrl());
            }
        };
        spannableString.setSpan(upClick, upstart, upstart + up.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.c_00aaff)), upstart, upstart + up.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        policyText.setMovementMethod(new LinkMovementMethod());
        policyText.setText(spannableString);
    }

    /**
     * The empty listener consumes taps on the QR overlay so they do not reach the login buttons
     * beneath it. The close button both hides the overlay and ends the code-login session.
     */
    private void setupWechatScanText() {
        wxCodeLoginLayout.setOnClickListener(v -> {
            // swallow clicks on the QR code overlay
        });
        findViewById(R.id.iv_close_code).setOnClickListener(v -> {
            wxCodeLoginLayout.setVisibility(View.GONE);
            WxCodeUtils.stopCodeLogin();
        });

        codeLoginTitle.setText(TimeUtils.highlight(getString(R.string.wechat_scan_login), ContextCompat.getColor(this, R.color.c_12a0ff), getString(R.string.wechat)));
        useWechatScanText.setText(TimeUtils.highlight(getString(R.string.use_wechat_scan), ContextCompat.getColor(this, R.color.c_12a0ff), getString(R.string.wechat)));
    }

    /**
     * Callers use this to open the screen with for_main true, so that skipping or closing returns
     * to them instead of launching BookMainActivity.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("for_main", true);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The first back press only hides a visible QR overlay; a later one leaves the screen
        // according to forMain.
        if (wxCodeLoginLayout.getVisibility() == View.VISIBLE) {
            wxCodeLoginLayout.setVisibility(View.GONE);
        } else {
            if (!forMain) {
                Intent intent = new Intent(LoginActivity.this, BookMainActivity.class);
                startActivity(intent);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Runs on the main thread when the config reloads and re-applies the firstvip rule from
     * onCreate, so the banner reflects values that arrive after the screen opened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigLoadEvent(ConfigLoadEvent event) {
        if (WordConfig.config.firstvip <= 0) {
            firstLoginVipLayout.setVisibility(View.GONE);
        } else {
            TextView tv = findViewById(R.id.tv_first_login_vip);
            tv.setText("首次登录送" + new StringBuilder().append(WordConfig.config.firstvip).append("天VIP").toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_login);
        // Must be read before the back button's visibility is set from it a few lines below.
        forMain = getIntent().getBooleanExtra("for_main", false);
        policyText = findViewById(R.id.tv_agreed_policy);
        wechatLoginLayout = findViewById(R.id.ll_wechat_login);
        policyCheckBox = findViewById(R.id.cb_policy);
        noLoginText = findViewById(R.id.tv_test_hanzi);
        firstLoginVipLayout = findViewById(R.id.fl_first_login_vip);
        wechatCodeLoginLayout = findViewById(R.id.ll_wechat_code_login);
        backButton = findViewById(R.id.iv_back);
        wxCodeImage = findViewById(R.id.iv_wx_code);
        backButton.setVisibility(forMain ? View.VISIBLE : View.GONE);
        wxCodeLoginLayout = findViewById(R.id.cl_wx_code_login);
        codeLoginTitle = findViewById(R.id.tv_code_login_title);
        useWechatScanText = findViewById(R.id.tv_use_wechat_scan);
        codeScannedLayout = findViewById(R.id.ll_code_scanned);
        setupPolicyText();
        setupNoLoginText();
        // This separate view toggles the checkbox, so a tap on it acts like a tap on the box.
        findViewById(R.id.view_check_box).setOnClickListener(v -> policyCheckBox.setChecked(!policyCheckBox.isChecked()));
        backButton.setOnClickListener(v -> LoginActivity.this.finish());

        // A firstvip of zero or less hides the banner; a positive value shows the day count, for
        // example firstvip 7 gives 首次登录送7天VIP.
        if (WordConfig.config.firstvip <= 0) {
            firstLoginVipLayout.setVisibility(View.GONE);
        } else {
            TextView tv = findViewById(R.id.tv_first_login_vip);
            tv.setText("首次登录送" + new StringBuilder().append(WordConfig.config.firstvip).append("天VIP").toString());
        }

        findViewById(R.id.tv_not_login).setOnClickListener(v -> {
            if (forMain) {
                finish();
            } else {
                Intent intent = new Intent(LoginActivity.this, BookMainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // One listener is passed to both BookUserMgr.login and WxCodeUtils.startCodeLogin, so both
        // login paths share the loggingIn state and the routing below.
        BookUserMgr.LoginListener loginListener = new BookUserMgr.LoginListener() {
            @Override
            public void onLoginFailed(int code) {
                loggingIn = false;
                // Code -1 shows an account-status message with a support contact, and any other
                // code shows a generic retry message. Both cases hide the QR overlay.
                if (code == -1) {
                    ToastUtils2.showText("用户状态异常，请联系客服QQ群：100000000");
                } else {
                    ToastUtils2.showText("登陆失败请重试");
                }
                wxCodeLoginLayout.setVisibility(View.GONE);
            }

            @Override
            public void onLoginSuccess(User user) {
                loggingIn = false;
                // The shared API client is reset before any next screen is started.
                ApiClient.resetClient();
                // Routing after login: if isreg is 1 and the name is empty, go to
                // SettingUserinfoActivity; if isreg is 1 and istest is 0, go to
                // TestThousandActivity; otherwise, for a registered user, go to the main screen or
                // post an event. Any other isreg goes to SettingUserinfoActivity. For example,
                // isreg 1, a name of "A" and istest 0 open TestThousandActivity with for_main
                // forwarded. The login time is saved only on the two SettingUserinfoActivity
                // branches and the TestThousandActivity branch.
                if (user.isreg == 1) {
                    if (TextUtils.isEmpty(user.name)) {
                        AppPrefs.saveLoginTime(new Date().getTime());
                        Intent intent = new Intent(LoginActivity.this.activity, SettingUserinfoActivity.class);
                        intent.putExtra("for_main", forMain);
                        startActivity(intent);
                    } else if (user.istest == 0) {
                        AppPrefs.saveLoginTime(new Date().getTime());
                        Intent intent = new Intent(LoginActivity.this.activity, TestThousandActivity.class);
                        intent.putExtra("for_main", forMain);
                        startActivity(intent);
                    } else {
                        // In for_main mode no activity is started; subscribers learn of the login
                        // from UserLoginEvent, and finish returns to the caller.
                        if (forMain) {
                            EventBus.getDefault().post(new UserEvents.UserLoginEvent());
                        } else {
                            Intent intent = new Intent(LoginActivity.this.activity, BookMainActivity.class);
                            startActivity(intent);
                        }
                    }
                } else {
                    Intent intent = new Intent(LoginActivity.this.activity, SettingUserinfoActivity.class);
                    intent.putExtra("for_main", forMain);
                    startActivity(intent);
                    AppPrefs.saveLoginTime(new Date().getTime());
                }
                // Runs on every branch, so the login screen never stays under the next screen.
                finish();
            }

            @Override
            public void onStartLogin() {
                loggingIn = true;
            }
        };

        // Without the policy checkbox ticked, only a toast and a shake result. With it ticked, a
        // pending login blocks another request.
        wechatLoginLayout.setOnClickListener(v -> {
            if (!policyCheckBox.isChecked()) {
                ToastUtils2.showRes(R.string.please_agreed_policy);
                ShareHelper.shakeView(policyCheckBox);
            } else {
                if (loggingIn) {
                    return;
                }
                BookUserMgr.getIns().login(LoginActivity.this.activity, loginListener);
            }
        });

        wechatCodeLoginLayout.setOnClickListener(v -> {
            if (!policyCheckBox.isChecked()) {
                ToastUtils2.showRes(R.string.please_agreed_policy);
                ShareHelper.shakeView(policyCheckBox);
            } else {
                // Shows the overlay, starts a QR login that renders into wxCodeImage, and hides
                // the scanned indicator left over from any earlier attempt.
                wxCodeLoginLayout.setVisibility(View.VISIBLE);
                WxCodeUtils.startCodeLogin(wxCodeImage, loginListener);
                codeScannedLayout.setVisibility(View.GONE);
            }
        });

        // Uses wxCodeLoginLayout and both title views, so it must run after they are bound above.
        setupWechatScanText();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends any code-login session this screen started, then drops the EventBus registration
        // made in onStart.
        WxCodeUtils.stopCodeLogin();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetCodeFailed(WechatEvents.GetCodeFailedEvent event) {
        // If fetching the QR code fails, the overlay is hidden and a toast explains why.
        wxCodeLoginLayout.setVisibility(View.GONE);
        ToastUtils2.showText("获取二维码失败");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginFailed(WechatEvents.LoginFailedEvent event) {
        wxCodeLoginLayout.setVisibility(View.GONE);
        // The WeChat SDK's cancel code gets its own message; any other error code gets a generic
        // failure message.
        if (event.errCode == OAuthErrCode.WechatAuth_Err_Cancel.getCode()) {
            ToastUtils2.showText("登录取消");
        } else {
            ToastUtils2.showText("登录失败");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the screen becomes visible, so the isRegistered guard stops a
        // second registration. Because removal happens only in onDestroy, events still arrive
        // while the screen is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQrcodeScanned(WechatEvents.QrcodeScannedEvent event) {
        // Reveals the scanned indicator; each new QR start hides it again.
        codeScannedLayout.setVisibility(View.VISIBLE);
    }
}
