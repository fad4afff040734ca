/*
 * Wires a sex radio group, an age radio group and an "all" radio button found under one root view,
 * and turns the user's picks into an item id for ConditionListener. A pick in either group clears
 * "all". The id "ageTag_sexTag", built from the buttons' String tags, is reported only when the
 * other group also has a checked button, and the tip text is updated with it. Otherwise the tip
 * asks for the missing choice. Checking "all" clears both groups and reports "-1_-1". Views are
 * looked up once in the constructor, so the layout holding these ids must already be inflated.
 */
package com.melnodex.child.story.ui.tablet.fragment;

import android.graphics.Color;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppEnvironment;

public class ConditionSelector implements RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "ConditionSelector";

    /**
     * Any view may be missing: findView returns null when rootView is null or the id is not found,
     * and listeners are attached only to views that exist.
     */
    private View rootView;
    private final TextView tipText;
    private final RadioGroup sexGroup;
    private final RadioGroup ageGroup;
    private final RadioButton allRadio;
    private ConditionListener listener;

    ConditionSelector(View view, ConditionListener listener) {
        this.listener = listener;
        this.rootView = view;

        sexGroup = (RadioGroup) findView(R.id.condition_select_sex);
        ageGroup = (RadioGroup) findView(R.id.condition_select_age);
        allRadio = (RadioButton) findView(R.id.condition_select_all);
        tipText = (TextView) findView(R.id.select_tip);

        if (sexGroup != null) {
            sexGroup.setOnCheckedChangeListener(this);
        }

        if (ageGroup != null) {
            ageGroup.setOnCheckedChangeListener(this);
        }

        if (allRadio != null) {
            allRadio.setOnCheckedChangeListener(this);
        }
    }

    private View findView(@IdRes int id) {
        if (rootView != null) {
            return rootView.findViewById(id);
        }

        return null;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // RadioGroup.check(-1) in the "all" handler fires this callback with -1; returning here
        // stops the clearing of a group from counting as a selection.
        if (checkedId == -1) { //非全选时才响应
            return;
        }

        // Looked up under rootView rather than under group, so each button id must be unique in
        // the whole root.
        RadioButton button = (RadioButton) findView(checkedId);
        Logger.debug(TAG, (String) button.getText());
        // Skips callbacks whose reported button is not actually checked.
        if (!button.isChecked()) {
            return;
        }

        // The tip colour set here is put back by the "all" handler further down.
        tipText.setTextColor(Color.parseColor("#eeab16"));

        // Unchecking "all" fires its own onCheckedChanged with false, which does nothing.
        if (allRadio.isChecked()) { //点击了男或者女，就取消全选
            allRadio.setChecked(false);
        }

        // Tags must be Strings set on the buttons; any other tag type throws ClassCastException at
        // this cast.
        String tag = (String) button.getTag();
        String text = button.getText().toString();

        switch (group.getId()) {
            case R.id.condition_select_sex:
                if (ageGroup != null && ageGroup.getCheckedRadioButtonId() != -1) {
                    String ageSelectedText = "";
                    // "-1" is the fallback tag if the checked id no longer resolves to a button.
                    String ageTag = "-1";
                    RadioButton ageRadio = (RadioButton) findView(ageGroup.getCheckedRadioButtonId());
                    if (ageRadio != null) {
                        ageTag = (String) ageRadio.getTag();
                        ageSelectedText = ageRadio.getText().toString();
                    }
                    tipText.setText("您选择了：" + text + " " + ageSelectedText);

                    if (listener != null) {
                        // For example, age tag "2" with sex tag "1" gives "2_1".
                        String itemId = ageTag + "_" + tag; //先age后sex
                        listener.onSelectionChanged(itemId);
                    }
                } else {
                    tipText.setText(AppEnvironment.getStringRes(R.string.grade_choose_age));
                }
                break;

            case R.id.condition_select_age:
                if (sexGroup != null && sexGroup.getCheckedRadioButtonId() != -1) {
                    String sexSelectedText = "";
                    String sexTag = "-1";
                    RadioButton sexRadio = (RadioButton) findView(sexGroup.getCheckedRadioButtonId());
                    if (sexRadio != null) {
                        sexTag = (String) sexRadio.getTag();
                        sexSelectedText = sexRadio.getText().toString();
                    }
                    tipText.setText("您选择了：" + sexSelectedText + " " + text);

                    if (listener != null) {
                        // Uses the same order as the sex branch, so both paths give the same id
                        // for the same pair of choices.
                        String itemId = tag + "_" + sexTag; //先age后sex
                        listener.onSelectionChanged(itemId);
                    }
                } else {
                    tipText.setText(AppEnvironment.getStringRes(R.string.grade_choose_sex));
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            if (sexGroup != null) {
                // Each check(-1) triggers onCheckedChanged(RadioGroup, -1), which returns at once.
                sexGroup.check(-1);
            }
            if (ageGroup != null) {
                ageGroup.check(-1);
            }

            if (tipText != null) {
                tipText.setText(R.string.tablet_selection_tip);
            }

            if (listener != null) {
                // Uses the same "-1" placeholder that stands in for a missing tag in each half of
                // a normal id.
                listener.onSelectionChanged("-1_-1"); //表示Item 为 "全部"
            }
            // This text replaces the one set a few lines above, so the tip ends up showing
            // grade_tips in the colour set next.
            tipText.setText(AppEnvironment.getStringRes(R.string.grade_tips));
            tipText.setTextColor(Color.parseColor("#333333"));
        }
    }

    /**
     * Receives the combined "age_sex" id after a complete pair of choices or after "all" is
     * checked.
     */
    public interface ConditionListener {
        void onSelectionChanged(String itemId);
    }
}
