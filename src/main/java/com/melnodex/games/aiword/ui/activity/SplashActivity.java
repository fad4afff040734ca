/*
 * Shows the splash layout and then sends the user on to the next screen, either after a fixed
 * delay or after privacy consent. If consent is already stored, onCreate posts a delayed message
 * at once. Otherwise the privacy dialog runs first, and its agree callback initializes the SDK and
 * posts the message with a shorter delay. The main-looper handler turns that message into
 * jumpToNextPage, which chooses the next screen from the current user and finishes the splash.
 */
package com.melnodex.games.aiword.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.melnodex.games.aiword.AiWordApp;
import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.activity.main.BookMainActivity;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.child.story.ui.util.PrivacyPolicyDialog;
import com.melnodex.games.aiword.utils.AppPrefs;

public class SplashActivity extends BaseActivity {

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            jumpToNextPage();
        }
    };

    /**
     * Screens are chosen in this order: no user goes to login, a user with an empty name goes to
     * profile setup, istest equal to 0 goes to TestThousandActivity, and any other istest goes to
     * the main screen. For example, a user with a name and istest 1 lands on BookMainActivity.
     */
    private void jumpToNextPage() {
        if (BookUserMgr.getIns().getUser() != null) {
            if (TextUtils.isEmpty(BookUserMgr.getIns().getUser().name)){
                startActivity(new Intent(context, SettingUserinfoActivity.class));
            }else {
                if (BookUserMgr.getIns().getUser().istest == 0){
                    startActivity(new Intent(context, TestThousandActivity.class));
                }else {
                    startActivity(new Intent(context, BookMainActivity.class));

                }

            }
        } else {
            startActivity(new Intent(context, LoginActivity.class));
        }
        // Every branch finishes the splash, so pressing Back on the next screen does not return
        // here.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (AppPrefs.isPrivacyAgreed()) {
            handler.sendEmptyMessageDelayed(0, 1500);
        } else {
            showPrivacyDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Passing null removes every pending message, so a delayed jump queued before
            // destruction cannot start another screen.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void showPrivacyDialog() {
        PrivacyPolicyDialog.show(this, new PrivacyPolicyDialog.PrivacyListener() {
            @Override
            public void onAgree() {
                AiWordApp.getInstance().initSdk();
                handler.sendEmptyMessageDelayed(0, 500);
            }

            @Override
            public void onDisagree() {
                // For one channel value, disagreeing closes the splash. For any other channel it
                // only shows a toast and schedules no jump, so the splash stays open.
                if ("oppo".equals(AiWordApp.getInstance().getChannel())) {
                    finish();
                } else {
                    Toast.makeText(SplashActivity.this, R.string.privacy_disagree, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean isTransparentStatusBar() {
        return true;
    }
}
