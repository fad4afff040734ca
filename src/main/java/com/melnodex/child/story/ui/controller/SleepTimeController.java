/*
 * Drives the sleep timer screen with fixed minute choices and a custom minute field.
 * selectedMinutes starts from AppConstants.SLEEP_MODE and holds -1 for off, the minutes of a
 * preset, or the constant 134217872 for custom mode, where customMinutes holds the typed value.
 * Every edit of the field runs parseCustomInput, which checks it and updates customMinutes.
 * applySleepTimer then writes SLEEP_MODE and SLEEP_CUSTOM_MINS and reschedules or cancels
 * SleepTimer. SLEEP_MODE is also written by the episode-count screen, so both screens share that
 * field.
 */
package com.melnodex.child.story.ui.controller;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.util.AppConstants;
import app.codec.DateTextUtils;

public class SleepTimeController {

    private FragmentActivity activity;

    public View view;

    private int selectedMinutes;

    // 错误的时候，使用默认值
    private int customMinutes = 10;

    /**
     * Assigned at the end of initViews; choiceListener uses it, which works because taps only
     * arrive after initViews has returned.
     */
    private EditText customInput;

    private View.OnClickListener choiceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.menu_sleep_none: {
                    // Clearing focus makes the focus listener hide the keyboard; each preset also
                    // hides the custom row.
                    customInput.clearFocus();
                    selectedMinutes = -1;
                    view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
                    break;
                }
                case R.id.menu_sleep_10min: {
                    customInput.clearFocus();
                    selectedMinutes = 10;
                    view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
                    break;
                }
                case R.id.menu_sleep_20min: {
                    customInput.clearFocus();
                    selectedMinutes = 20;
                    view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
                    break;
                }
                case R.id.menu_sleep_30min: {
                    customInput.clearFocus();
                    selectedMinutes = 30;
                    view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
                    break;
                }
                case R.id.menu_sleep_60min: {
                    customInput.clearFocus();
                    selectedMinutes = 60;
                    view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
                    break;
                }
                case R.id.menu_sleep_90min: {
                    customInput.clearFocus();
                    selectedMinutes = 90;
                    view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
                    break;
                }
                case R.id.menu_sleep_custom: {
                    // Opens the keyboard on the field and shows the custom row; customMinutes
                    // keeps its last valid value until the text changes.
                    customInput.requestFocus();
                    DateTextUtils.toggleKeyboard(activity, customInput);
                    // 自定义时长模式
                    selectedMinutes = 134217872;
                    view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
    };


    public SleepTimeController(View inflate, FragmentActivity activity) {

        this.activity = activity;
        this.view = inflate;
        selectedMinutes = AppConstants.SLEEP_MODE;
        initViews();
    }

    public void initViews() {
        view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.GONE);
        switch (selectedMinutes) {
            case 10: {
                ((RadioButton) view.findViewById(R.id.menu_sleep_10min)).setChecked(true);
                break;
            }
            case 20: {
                ((RadioButton) view.findViewById(R.id.menu_sleep_20min)).setChecked(true);
                break;
            }
            case 30: {
                ((RadioButton) view.findViewById(R.id.menu_sleep_30min)).setChecked(true);
                break;
            }
            case 60: {
                ((RadioButton) view.findViewById(R.id.menu_sleep_60min)).setChecked(true);
                break;
            }
            case 90: {
                ((RadioButton) view.findViewById(R.id.menu_sleep_90min)).setChecked(true);
                break;
            }
            case 134217872: {
                ((RadioButton) view.findViewById(R.id.menu_sleep_custom)).setChecked(true);
                view.findViewById(R.id.menu_sleep_custom_layout).setVisibility(View.VISIBLE);
                // -1 means no stored custom value, so the field shows 10, matching the default
                // customMinutes; these setText calls run before the TextWatcher is attached and so
                // do not run parseCustomInput.
                if (AppConstants.SLEEP_CUSTOM_MINS != -1) {
                    customMinutes = AppConstants.SLEEP_CUSTOM_MINS;
                    ((EditText) view.findViewById(R.id.menu_sleep_custom_input)).setText(
                            "" + AppConstants.SLEEP_CUSTOM_MINS);
                } else {
                    ((EditText) view.findViewById(R.id.menu_sleep_custom_input)).setText("10");
                }
                break;
            }
        }
        ((RadioButton) view.findViewById(R.id.menu_sleep_none)).setOnClickListener(choiceListener);
        ((RadioButton) view.findViewById(R.id.menu_sleep_10min)).setOnClickListener(choiceListener);
        ((RadioButton) view.findViewById(R.id.menu_sleep_20min)).setOnClickListener(choiceListener);
        ((RadioButton) view.findViewById(R.id.menu_sleep_30min)).setOnClickListener(choiceListener);
        ((RadioButton) view.findViewById(R.id.menu_sleep_60min)).setOnClickListener(choiceListener);
        ((RadioButton) view.findViewById(R.id.menu_sleep_90min)).setOnClickListener(choiceListener);
        ((RadioButton) view.findViewById(R.id.menu_sleep_custom)).setOnClickListener(choiceListener);

        customInput = ((EditText) view.findViewById(R.id.menu_sleep_custom_input));
        customInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    DateTextUtils.hideKeyboard(activity, v);
                }
            }
        });
        customInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Runs on every edit, including the setText calls this class makes itself.
                parseCustomInput();
            }
        });
    }

    public void applySleepTimer() {
        // An empty field is refilled with "10"; that setText runs parseCustomInput, which sets
        // customMinutes to 10 before it is used below.
        if (isCustomInputEmpty()) {
            customInput.setText("10");
        }
        // For example, SLEEP_MODE 30 and custom with 45 typed: the mode changes, SLEEP_CUSTOM_MINS
        // becomes 45 and the timer is rescheduled for 45; a preset instead resets
        // SLEEP_CUSTOM_MINS to -1.
        boolean isChanged = AppConstants.SLEEP_MODE != selectedMinutes;
        if (isChanged) {
            AppConstants.SLEEP_MODE = selectedMinutes;
            if (selectedMinutes == -1) {
                SleepTimer.getInstance().cancelScheduled();
            } else {
                if (selectedMinutes != -1) {
                    if (selectedMinutes == 134217872) {
                        AppConstants.SLEEP_CUSTOM_MINS = customMinutes;
                        SleepTimer.getInstance().reschedule(AppConstants.SLEEP_CUSTOM_MINS);
                    } else {
                        AppConstants.SLEEP_CUSTOM_MINS = -1;
                        SleepTimer.getInstance().reschedule(AppConstants.SLEEP_MODE);
                    }
                }
            }
        } else if (selectedMinutes == 134217872) {
            if (AppConstants.SLEEP_CUSTOM_MINS != customMinutes) {
                AppConstants.SLEEP_CUSTOM_MINS = customMinutes;
                SleepTimer.getInstance().reschedule(AppConstants.SLEEP_CUSTOM_MINS);
            }
        }
    }

    // 校验自定义输入，非法时清空输入并返回false
    private boolean parseCustomInput() {
        boolean isSuccess = false;
        try {
            String txt = customInput.getText().toString();
            // Rejects any character that is not a digit; empty text skips the loop,
            // Integer.parseInt then throws, and the catch returns false with customMinutes
            // unchanged.
            for (int i = 0; i < txt.length(); ) {
                if (i == 0) {
                    // "0".indexOf(c) gives 0 only when c is "0", so a leading zero as in "05"
                    // clears the field with a toast.
                    String zeroIndex = "" + "0".indexOf("" + txt.substring(i, i + 1));
                    if (zeroIndex.equals("0")) {
                        customInput.setText("");
                        ToastUtils2.show(AppConstants.TIP_CUSTOM_TIME_ILLEGAL_0);
                        return isSuccess;
                    }
                }
                String digitIndex = "" + "0123456789".indexOf("" + txt.substring(i, i + 1));
                if (digitIndex.equals("-1")) {
                    // Clearing the field runs this method again through the watcher with empty
                    // text, which returns false.
                    customInput.setText("");
                    return isSuccess;
                }
                i = i + 1;
            }
            customMinutes = Integer.parseInt(txt);
            // Values of 1440 or more, such as "1500", are cleared with a toast and customMinutes
            // falls back to 10; the nested call from setText("") fails on the empty text before
            // assigning, so 10 is what remains.
            if (customMinutes >= 1440) {
                customInput.setText("");
                ToastUtils2.show(AppConstants.TIP_CUSTOM_TIME_ILLEGAL_24);
                customMinutes = 10;
            }
            if (customMinutes == 0) {
                customInput.setText("");
                ToastUtils2.show(AppConstants.TIP_CUSTOM_TIME_ILLEGAL_0);
                customMinutes = 10;
            }
            isSuccess = true;
        } catch (Exception e) {
            return isSuccess;
        }
        return isSuccess;
    }

    /**
     * The text "null" counts as empty, the same as "".
     */
    private boolean isCustomInputEmpty() {
        boolean isCustomInputEmpty = true;
        try {
            String txt = customInput.getText().toString();
            if (txt != null && !txt.equals("") && !txt.equals("null")) {
                isCustomInputEmpty = false;
            }
        } catch (Exception e) {
            return isCustomInputEmpty;
        }
        return isCustomInputEmpty;
    }
}
