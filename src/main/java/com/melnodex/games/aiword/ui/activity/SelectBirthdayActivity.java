/*
 * Takes the birthday from a calendar capped at today and sends it, with the name and sex passed in
 * the intent, through BookUserMgr.updateUserinfo while a loading indicator shows. On success the
 * next screen is chosen from the user's istest flag, a UserInfoChangeEvent is posted and the
 * activity finishes. On failure a retry toast appears and the screen stays open for another try.
 */
package com.melnodex.games.aiword.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.activity.main.BookMainActivity;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.ui.view.SimpleCalendarView;
import com.melnodex.games.aiword.utils.DateUtils;
import com.melnodex.games.aiword.utils.ToastUtils2;

import org.greenrobot.eventbus.EventBus;

import java.util.Date;

import events.UserEvents;

/**
 * Last step of the first-run profile: the child's birthday. The name and sex chosen before
 * ("name", "sex") are saved with it; then the placement test follows if not taken yet, with the
 * reading home under it, or the app goes on ("for_main": back to where sign-in began).
 */
public class SelectBirthdayActivity extends BaseActivity {

    private SimpleCalendarView calendarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_birthday_picker);
        calendarView = findViewById(R.id.calendar_view);
        // Capping the calendar at today keeps future birthdays out of reach.
        calendarView.setEndDate(new Date());
        findViewById(R.id.tv_ok).setOnClickListener(v -> save());
    }

    private void save() {
        // Read once and captured by the callback, which uses it both to decide on the home screen
        // and to pass it on to the test.
        final boolean forMain = getIntent().getBooleanExtra("for_main", false);
        String birth = DateUtils.formatDate(calendarView.getSelectedDate());
        showLoading();
        // The first argument is passed as an empty string, and sex falls back to 0 when the intent
        // carries no "sex" extra.
        BookUserMgr.getIns().updateUserinfo("", getIntent().getStringExtra("name"),
                getIntent().getIntExtra("sex", 0), birth, new BookUserMgr.OnActionListener() {
                    @Override
                    public void onActionSuccess(ApiResult result) {
                        dismissLoading();
                        // The home screen is started before the test, so when the test follows it
                        // sits under the test in the back stack.
                        if (!forMain) {
                            startActivity(new Intent(context, BookMainActivity.class));
                        }
                        // Only istest == 0 opens TestThousandActivity, flagged as the first test
                        // and carrying forMain; any other value posts UserInitEvent instead.
                        if (BookUserMgr.getIns().getUser().istest == 0) {
                            Intent intent = new Intent(context, TestThousandActivity.class);
                            intent.putExtra("first_test", true);
                            intent.putExtra("for_main", forMain);
                            startActivity(intent);
                        } else {
                            EventBus.getDefault().post(new UserEvents.UserInitEvent());
                        }
                        // Posted on both branches, after the next screen has been chosen, so
                        // listeners refresh the profile either way.
                        EventBus.getDefault().post(new UserEvents.UserInfoChangeEvent());
                        finish();
                    }

                    @Override
                    public void onActionFailed() {
                        dismissLoading();
                        ToastUtils2.showText("更新用户信息失败请重试。");
                    }
                });
    }
}
