/*
 * A dialog for creating or editing a child profile: gender, birth year and month on a wheel date
 * picker, and a name. showDialog stores the activity and an optional dismiss Runnable in static
 * fields, then shows the dialog. onCreate binds the views and builds the picker, and initPicker
 * seeds the defaults and the gender state. Each wheel move updates birthYear, birthMonth and
 * ageGroup. Saving requires a chosen gender and an ageGroup of at least 0. It then writes a
 * PlayHistory record through DatabaseManager, posts EmptyEvent and dismisses. dismiss clears the
 * static activity and runs the Runnable once.
 */
package com.melnodex.child.story.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import cn.qqtheme.framework.picker.DatePicker;
import app.codec.DateTextUtils;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.messagemgr.events.EmptyEvent;
import com.melnodex.child.story.ui.util.child.ChildManager;

import history.PlayHistory;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.Random;

public class BirthdayPicker extends Dialog implements View.OnClickListener {

    /**
     * -1 means no gender is chosen yet. The values 0 and 1 are written to the record's index field
     * and compared with ChildManager.getSex().
     */
    private static final int GENDER_NONE = -1;
    private static final int GENDER_GIRL = 0;
    private static final int GENDER_BOY = 1;
    /**
     * Passed as the third argument to the DateTextUtils age helpers, and as the day in initPicker.
     */
    private static final int MAX_AGE = 15;
    private int gender = GENDER_NONE;
    private String birthMonth;

    @Override
    public void onClick(View v) {
        // Every click hides the keyboard first, including taps on the plain container.
        hideKeyboard();
        switch (v.getId()) {
            // Tapping the container does nothing beyond hiding the keyboard.
            case R.id.v_container:
                break;

            case R.id.v_boy_container:
                selectGender(GENDER_BOY);
                break;

            case R.id.v_girl_container:
                selectGender(GENDER_GIRL);
                break;

            case R.id.iv_close:
                dismiss();
                break;

            // Both save views take the same path, and submit runs only when validate passes.
            case R.id.v_save:
            case R.id.bt_save:
                if (validate()) {
                    submit();
                }
                break;
        }
    }


    private void hideKeyboard() {
        DateTextUtils.hideKeyboard(activity, nameInput);
    }

    private void setupDatePicker() {
        FrameLayout dpContainer = findViewById(R.id.dp_container);

        // Uses the static activity, so showDialog must assign it before show() triggers onCreate.
        datePicker = new DatePicker(activity, 1);
        datePicker.setLabel("", "", "");
        datePicker.setTextColor(Color.parseColor("#3b424c"));
        datePicker.setDividerColor(Color.parseColor("#00d3de"));
        // The selectable range runs from January 2000 to December of next year.
        datePicker.setRangeStart(2000, 1);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        datePicker.setRangeEnd(year + 1, 12);
        datePicker.setTextSize(16);

        datePicker.setOffset(2);
        datePicker.setTextPadding(10);
        datePicker.setLineSpaceMultiplier(3f);
        // Each callback hides the keyboard and recomputes the birthday from the wheel value just
        // reported plus the picker's current selection for the other fields.
        datePicker.setOnWheelListener(new DatePicker.OnWheelListener() {
            @Override
            public void onDayWheeled(int year, String month) {
                hideKeyboard();
                updateBirthday(datePicker.getSelectedYear(), datePicker.getSelectedMonth(), month);
            }

            @Override
            public void onMonthWheeled(int year, String month) {
                hideKeyboard();
                updateBirthday(datePicker.getSelectedYear(), month, datePicker.getSelectedDay());
            }

            @Override
            public void onYearWheeled(int year, String month) {
                hideKeyboard();
                updateBirthday(month, datePicker.getSelectedMonth(), datePicker.getSelectedDay());
            }
        });

        // Also sets the gender highlight, the save button and the name field. bindViews therefore
        // assigns those views before calling setupDatePicker.
        initPicker(year);

        View dateView = datePicker.getContentView();
        dpContainer.addView(dateView);
    }

    /**
     * The day argument is not used: ageGroup comes from the year and month, with MAX_AGE as the
     * third helper argument.
     */
    private void updateBirthday(String year, String month, String day) {
        birthYear = year;
        birthMonth = month;
        ageGroup = DateTextUtils.ageInYears(year, month, MAX_AGE + "");
    }

    /**
     * A negative value blocks saving in validate.
     */
    private int ageGroup;
    private EditText nameInput;
    private boolean editMode;
    private Button saveButton;

    private static Activity activity;
    private cn.qqtheme.framework.picker.DatePicker datePicker;
    private String birthYear;
    private View boyContainer;
    private View girlContainer;

    public BirthdayPicker(@NonNull Context context, boolean editMode) {
        super(context, R.style.ChooseAgeDialog);

        this.editMode = editMode;
    }

    private boolean validate() {
        if (gender == GENDER_NONE) {
            ToastUtils2.showToast("您的宝宝是小王子还是小公主呢？");
            return false;
        }
        if (ageGroup < 0) {
            ToastUtils2.showToast("请设置宝宝的生日");
            return false;
        }

        return true;
    }

    /**
     * Tapping the gender that is already chosen clears it, resets both backgrounds and disables
     * save. Example: with boy chosen, tapping girl resets the boy background, highlights girl,
     * sets gender to 0 and enables save.
     */
    private void selectGender(int g) {
        if (g == gender) {
            gender = GENDER_NONE;
            boyContainer.setBackgroundResource(R.drawable.bg_choose_age_normal);
            girlContainer.setBackgroundResource(R.drawable.bg_choose_age_normal);
            saveButton.setEnabled(false);
            return;
        }

        if (gender != GENDER_NONE) {
            if (gender == GENDER_BOY) {
                boyContainer.setBackgroundResource(R.drawable.bg_choose_age_normal);
            } else {
                girlContainer.setBackgroundResource(R.drawable.bg_choose_age_normal);
            }
        }

        if (g == GENDER_BOY) {
            boyContainer.setBackgroundResource(R.drawable.bg_choose_age_boy);
        } else {
            girlContainer.setBackgroundResource(R.drawable.bg_choose_age_girl);
        }

        this.gender = g;
        saveButton.setEnabled(true);

    }

    /**
     * Edit mode overwrites the current child. A new child gets its creation time in epoch seconds
     * and a random cover from 0 to 4.
     */
    private void saveBirthday() {

        PlayHistory child;
        if (editMode) {
            child = ChildManager.getCurrent();
        } else {
            child = new PlayHistory();
            child.setTime(System.currentTimeMillis() / 1000);
            Random random = new Random();
            child.setCover(random.nextInt(5));
        }

        child.setIndex(gender);
        child.setType(getAgeTier(birthYear, birthMonth, null));
        // Score stores the birth year and level stores the month. Integer.parseInt throws
        // NumberFormatException if either string is not numeric.
        child.setScore(Integer.parseInt(birthYear));
        child.setLevel(Integer.parseInt(birthMonth));

        child.setName(nameInput.getText().toString());

        DatabaseManager.getInstance().getUserHelper().insertChild(child);

        // Only a new record's time becomes the chosen id, which makes the new child the current
        // one.
        if (!editMode) {
            ChildManager.saveChosenId(child.getTime());
        }
    }

    /**
     * Maps the age to a tier using strict comparisons: above 7 gives 5, above 5 gives 4, above 3
     * gives 3, above 1 gives 2, above 0 gives 1, otherwise 0. Example: 4.5 gives 3, and exactly
     * 3.0 gives 2. birthDay is not read.
     */
    public static int getAgeTier(String birthYear, String birthMonth, String birthDay) {

        float age = DateTextUtils.ageInYearsFloat(birthYear, birthMonth, MAX_AGE + "");
        int result;
        if (age > 7)
            result = 5;
        else if (age > 5)
            result = 4;
        else if (age > 3)
            result = 3;
        else if (age > 1)
            result = 2;
        else if (age > 0)
            result = 1;
        else
            result = 0;
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popupwindow_grade_birthday);
        // Tapping outside does not close the dialog; only the close icon or a save does.
        setCanceledOnTouchOutside(false);

        bindViews();
        bindClickListeners();
    }

    private void bindClickListeners() {
        findViewById(R.id.v_girl_container).setOnClickListener(this);
        findViewById(R.id.v_boy_container).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.bt_save).setOnClickListener(this);
        findViewById(R.id.v_save).setOnClickListener(this);
        findViewById(R.id.v_container).setOnClickListener(this);
    }

    private void bindViews() {
        boyContainer = findViewById(R.id.v_boy_container);
        girlContainer = findViewById(R.id.v_girl_container);
        saveButton = findViewById(R.id.bt_save);

        nameInput = findViewById(R.id.et_name);
        setupDatePicker();
    }

    private void setBirthday(int year, int month, int day) {
        updateBirthday(year + "", month + "", day + "");
    }


    private void initPicker(int year) {
        // A new profile defaults to three years before the current year (year Y gives Y-3) and
        // month 6. Edit mode asks ChildManager, with those same values as fallbacks.
        int defYear = editMode ? ChildManager.getMonthOr(year - 3) : year - 3;
        int defMonth = editMode ? ChildManager.getGradeOr(6) : 6;

        // Stores the default right away, so ageGroup is set even if the user never moves a wheel.
        setBirthday(defYear, defMonth, MAX_AGE);

        datePicker.setSelectedItem(defYear, defMonth);

        // Edit mode restores and highlights the saved gender. Save stays disabled until a gender
        // is known.
        gender = editMode ? ChildManager.getSex() : GENDER_NONE;
        if (gender == GENDER_BOY) {
            boyContainer.setBackgroundResource(R.drawable.bg_choose_age_boy);
        } else if (gender == GENDER_GIRL) {
            girlContainer.setBackgroundResource(R.drawable.bg_choose_age_girl);
        }

        saveButton.setEnabled(gender != GENDER_NONE);

        // Only edit mode pre-fills the name, with the cursor placed at its end.
        if (!editMode) return;
        String oldName = ChildManager.getName();
        if (!TextUtils.isEmpty(oldName)) {
            nameInput.setText(oldName);
            nameInput.setSelection(oldName.length());
        }
    }

    private void submit() {
        saveBirthday();
        // Posted after the database write, so subscribers see the saved child.
        EventBus.getDefault().post(new EmptyEvent());
        dismiss();
    }

    public static void showDialogSimple(Activity act, boolean editMode) {
        showDialog(act, editMode, null);
    }

    /**
     * A null act falls back to MainActivity.Instance. If that is null too, nothing is shown.
     */
    public static void showDialog(Activity act, boolean editMode, Runnable dismissed) {

        if (act == null) {
            act = MainActivity.Instance;
        }

        if (act == null) {
            return;
        }

        BirthdayPicker.activity = act;
        BirthdayPicker twoButtonDialog = new BirthdayPicker(act, editMode);
        twoButtonDialog.show();
        // Assigned after show(). Because the field is static, a second dialog replaces the pending
        // Runnable of the first.
        dismissAction = dismissed;
    }

    private static Runnable dismissAction;

    /**
     * Every close path passes through here, including the close icon and submit. The Runnable is
     * run at most once and then cleared.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        activity = null;
        if (null != dismissAction) {
            dismissAction.run();
            dismissAction = null;
        }
    }
}
