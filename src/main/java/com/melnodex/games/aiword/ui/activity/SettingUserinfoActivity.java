/*
 * Handles first-time profile setup: the user taps one of two gender cards and enters a nickname.
 * The nickname is then checked on the server before the flow moves to SelectBirthdayActivity,
 * carrying the name, the sex and the for_main flag. selectedSex starts at -1 and is set only by
 * the card clicks, which keep the two check boxes mutually exclusive. Pressing back skips the
 * form: it opens the placement test if the user has not taken it, and otherwise posts
 * UserInitEvent.
 */
package com.melnodex.games.aiword.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.http.ApiService;
import com.melnodex.games.aiword.http.ApiClient;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.ApiResult;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.utils.ToastUtils2;
import com.melnodex.games.aiword.utils.JsonUtils2;
import com.melnodex.games.aiword.utils.InputLengthFilter;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import events.UserEvents;

public class SettingUserinfoActivity extends BaseActivity implements View.OnClickListener {
    private ConstraintLayout clBoy;
    private ConstraintLayout clGirl;
    private CheckBox cbMale;
    private CheckBox cbFemale;
    private Button nextButton;
    private EditText nicknameInput;

    /**
     * -1 means no gender has been picked yet and blocks submitForm; 0 is male and 1 is female.
     */
    private int selectedSex = -1;

    /**
     * Shows loading and posts the trimmed name to checkName. On status code 0 it forwards the
     * name, the sex and the incoming for_main extra (false when absent) to SelectBirthdayActivity
     * and closes this screen. Any failure dismisses the loading and shows a toast, leaving the
     * form open for another try.
     */
    private void checkNicknameAndNext(String nickname) {
        showLoading();
        Map<String, Object> req = new HashMap<>();
        req.put("name", nickname);
        Call<ResponseBody> call = ApiClient.getRetrofit().create(ApiService.class).checkName(req);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissLoading();
                ToastUtils2.showText("检测昵称合法性失败，请重试。");
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        String resp = response.body().string();
                        Log.i("checkNameValidate", resp);
                        ApiResult apiResult = JsonUtils2.fromJson(resp, ApiResult.class);
                        if (apiResult.status.code == 0) { //昵称合规
                            Intent intent = new Intent(SettingUserinfoActivity.this, SelectBirthdayActivity.class);
                            intent.putExtra("name", nickname);
                            intent.putExtra("sex", selectedSex);
                            intent.putExtra("for_main", getIntent().getBooleanExtra("for_main", false));
                            startActivity(intent);
                            // The loading is not dismissed on this path because the activity is
                            // finishing.
                            finish();
                        } else {
                            //昵称不合规
                            dismissLoading();
                            ToastUtils2.showText("昵称不合规！");
                        }
                    } catch (Exception e) {
                        dismissLoading();
                        ToastUtils2.showText("检测昵称合法性失败，请重试。");
                    }
                } else {
                    dismissLoading();
                    ToastUtils2.showText("检测昵称合法性失败，请重试。");
                }
            }
        });
    }

    /**
     * Gender is checked before the nickname, so a form missing both shows only the gender prompt.
     */
    private void submitForm() {
        if (selectedSex == -1) {
            ToastUtils2.showRes(R.string.please_select_gender);
            return;
        }
        if (TextUtils.isEmpty(nicknameInput.getText())) {
            ToastUtils2.showRes(R.string.please_input_nickname);
            return;
        }
        checkNicknameAndNext(nicknameInput.getText().toString().trim());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed runs first, so this screen is already finishing when the test screen
        // or the init event follows.
        if (BookUserMgr.getIns().getUser().istest == 0) { //未测试则进行水平测试。
            Intent intent = new Intent(this, TestThousandActivity.class);
            intent.putExtra("first_test", true);
            startActivity(intent);
        } else { //已经测试了不进行测试直接进主界面。
            EventBus.getDefault().post(new UserEvents.UserInitEvent());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_setting_userinfo);
        clBoy = findViewById(R.id.cl_boy);
        clGirl = findViewById(R.id.cl_girl);
        cbMale = findViewById(R.id.cb_gender_male);
        cbFemale = findViewById(R.id.cb_gender_female);
        nextButton = findViewById(R.id.bt_next_step);
        nicknameInput = findViewById(R.id.et_nickname);

        clBoy.setOnClickListener(this);
        clGirl.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // The check boxes only mirror the card state; taps on them are turned off so that
        // selectedSex can change only through the cards.
        cbMale.setClickable(false);
        cbFemale.setClickable(false);
        cbFemale.setBackground(null);
        cbMale.setBackground(null);
        nicknameInput.setFilters(new InputFilter[] { new InputLengthFilter(12) });
        if (!TextUtils.isEmpty(BookUserMgr.WECHAT_NICKNAME)) { //若微信登录有昵称，预填昵称
            nicknameInput.setText(BookUserMgr.WECHAT_NICKNAME);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cl_boy) {
            selectedSex = 0;
            cbFemale.setChecked(false);
            cbMale.setChecked(true);
        } else if (id == R.id.cl_girl) {
            selectedSex = 1;
            cbFemale.setChecked(true);
            cbMale.setChecked(false);
        } else if (id == R.id.bt_next_step) {
            submitForm();
        }
    }
}
