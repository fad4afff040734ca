/*
 * Lets the user pick a saved child record from a horizontal list and set its age group and sex
 * through four radio groups. initViews wires the birthday text, the radio listeners and the list.
 * The list loads records from the database and appends an "add" entry while fewer than
 * MAX_CHILD_NUMS exist; tapping that entry or the birthday text opens BirthdayPicker and dismisses
 * the popup. Radio changes write into ChildManager's cached current record, and saveChild stores
 * it when the popup hides or before another child is chosen. refreshChecks syncs the list
 * highlight and the radio buttons from ChildManager.
 */
package com.melnodex.child.story.ui.util.child;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.ui.util.BasePopup;
import com.melnodex.child.story.ui.util.BirthdayPicker;
import history.PlayHistory;

import java.util.List;

public class ChildGradePopup extends BasePopup implements RadioGroup.OnCheckedChangeListener {

    /**
     * With 5 saved records no add entry is shown. With 4 records the list holds 5 items, the last
     * being the add entry.
     */
    public static final int MAX_CHILD_NUMS = 5;

    private View contentView = null;
    private RecyclerView recyclerView;
    private Activity activity;
    private GradeAdapter adapter;

    public ChildGradePopup(Context context, Activity activity) {
        super(context, LayoutInflater.from(context).inflate(R.layout.popwindow_grade_c, null), -1, -2);
        super.initContent();
        this.activity = activity;
    }

    /**
     * All four groups share this listener, and onCheckedChanged tells them apart by group id.
     */
    private void bindRadioListeners(View contentView) {
        RadioGroup mRadioGroup = contentView.findViewById(R.id.rg_choose_grade1);
        mRadioGroup.setOnCheckedChangeListener(this);

        mRadioGroup = contentView.findViewById(R.id.rg_choose_grade2);
        mRadioGroup.setOnCheckedChangeListener(this);

        mRadioGroup = contentView.findViewById(R.id.group_choose_sex);
        mRadioGroup.setOnCheckedChangeListener(this);


        mRadioGroup = contentView.findViewById(R.id.rg_choose_all);
        mRadioGroup.setOnCheckedChangeListener(this);

    }

    private void setupList(){
        recyclerView = contentView.findViewById(R.id.rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        // post defers the width read until after layout, when getWidth is real. The runnable runs
        // later on the main thread, so adapter is already assigned below by the time it reads it.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.updateItemWidth(recyclerView.getWidth());
            }
        });
        adapter = new GradeAdapter();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A time of 0 marks the placeholder appended below, which the adapter also draws
                // as the add cell.
                PlayHistory child = (PlayHistory)adapter.getItem(position);
                //点击的是添加项
                if (child.getTime() == 0){
                    dismissAndNotify(false);
                    return;
                }
                // Saves the outgoing child before saveChosenId reloads the cache, so edits made to
                // it are stored first.
                saveChild();
                ChildManager.saveChosenId(child.getTime());
                refreshChecks();

            }
        });
        List<PlayHistory> data = DatabaseManager.getInstance().getUserHelper().queryAll();
        if (data.size() < MAX_CHILD_NUMS){
            // Appends to the list returned by queryAll, so that list is changed in place.
            data.add(new PlayHistory());
        }
        adapter.addData(data);
        refreshChecks();
    }

    /**
     * Uses the instance field declared near the end of the class. The activity is replaced on
     * every call, so the latest caller's activity is used.
     */
    public static ChildGradePopup getInstance(FragmentActivity activity) {
        if (instance == null) {
            instance = new ChildGradePopup(App.getInstance(), activity);
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * all is passed through to BirthdayPicker.show: true from the birthday text and false from the
     * add entry.
     */
    private void dismissAndNotify(boolean all) {
        BirthdayPicker.show(null, all);
        dismiss();
    }

    /**
     * An unknown sex or age maps to -1, and findViewById then returns null. For example, sex 1
     * with age -1 checks only male; "all" is checked only when both are unknown.
     */
    private void refreshChecks() {
        adapter.setSelectedId(ChildManager.getChosenId());
        RadioButton btnAge = contentView.findViewById(ageGroupToRadioId(ChildManager.getAgeGroup()));
        RadioButton btnSex = contentView.findViewById(sexToRadioId(ChildManager.getSex()));
        RadioButton btnAll = contentView.findViewById(R.id.radio_choose_all);

        if (null != btnAge){
            btnAge.setChecked(true);
        }
        if (null != btnSex){
            btnSex.setChecked(true);
        }
        if (null == btnAge && null == btnSex){
            btnAll.setChecked(true);
        }

    }

    /**
     * Does nothing when there is no current child. A record whose sex (index) is -1 gets type -1
     * before saving, so the -2 type set by ChildManager.ensureChild becomes -1 once saved without
     * a sex.
     */
    private void saveChild(){
        PlayHistory current = ChildManager.getCurrent();
        if (null == current){
            return;
        }
        if (current.getIndex() == -1){
            current.setType(-1);
            current.setIndex(-1);
        }
        DatabaseManager.getInstance().getUserHelper().save(current);
    }

    @Override
    protected final void initViews(){
        TextView tv_birthday = contentView.findViewById(R.id.tv_birthday);
        tv_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAndNotify(true);
            }
        });
        bindRadioListeners(contentView);
        setupList();
    }

    @Override
    protected void onHide() {
        saveChild();
        super.onHide();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // -1 arrives when a group is cleared with check(-1), including the clears below. Returning
        // here stops those nested callbacks and avoids a lookup of id -1.
        if (checkedId == -1) {
            return;
        }
        // Acts only when the reported button is actually checked.
        if (!((RadioButton) contentView.findViewById(checkedId)).isChecked()) {
            return;
        }

        RadioGroup mRadioGroupGrade1, mRadioGroupGrade2;
        RadioGroup mRadioGroupAll, mRadioGroupSex;
        mRadioGroupGrade1 = contentView.findViewById(R.id.rg_choose_grade1);
        mRadioGroupGrade2 = contentView.findViewById(R.id.rg_choose_grade2);
        mRadioGroupAll = contentView.findViewById(R.id.rg_choose_all);
        mRadioGroupSex = contentView.findViewById(R.id.group_choose_sex);
        // 选择全部时,取消其他选择
        if (R.id.rg_choose_all == group.getId()) {
            mRadioGroupGrade1.check(-1);
            mRadioGroupGrade2.check(-1);

            mRadioGroupSex.check(-1);

        } else if (R.id.rg_choose_grade1 == group.getId()) {
            mRadioGroupGrade2.check(-1);

            mRadioGroupAll.check(-1);
        } else if (R.id.rg_choose_grade2 == group.getId()) {
            mRadioGroupGrade1.check(-1);

            mRadioGroupAll.check(-1);
        } else if (R.id.group_choose_sex == group.getId()) {
            mRadioGroupAll.check(-1);
        }

        if (group.getId() == R.id.group_choose_sex) {
            // Each button's tag holds its value as a numeric string, which is parsed and stored on
            // the current child.
            ChildManager.setSex(Integer.parseInt((String) contentView.findViewById(checkedId).getTag()));
        } else if (group.getId() == R.id.rg_choose_all) {
            // "All" resets both age group and sex to -1, the values that refreshChecks and
            // summaryText treat as unset.
            ChildManager.setAgeGroup(-1);
            ChildManager.setSex(-1);
        } else {
            ChildManager.setAgeGroup(Integer.parseInt((String) contentView.findViewById(checkedId).getTag()));
        }
        // Rebinds only the highlighted list cell's name, so it shows the new sex and age.
        adapter.refreshSelected();
    }

    /**
     * If either value is unset, it returns the prompt. For example, sex 0 with age group 2 gives
     * "女宝  1-3岁", with two spaces.
     */
    public String summaryText(){
        StringBuffer sb = new StringBuffer();
        if (ChildManager.getSex() == -1 || ChildManager.getAgeGroup() == -1){
            return "选择年龄";
        }
        sb.append(ChildManager.getSex() == 0? "女宝":"男宝")
                .append("  ").append(ChildManager.getAgeText());
        return sb.toString();
    }


    private int sexToRadioId(int sex){
        switch (sex){
            case 0: return R.id.radioFemale;
            case 1: return R.id.radioMale;
            default: return -1;
        }
    }

    /**
     * Covers the same values 0 to 5 as ChildManager.ageLabel. Any other value returns -1, which
     * findViewById cannot match.
     */
    private int ageGroupToRadioId(int age){
        switch(age) {
            case 0: return R.id.radio_0;
            case 1: return R.id.radio_0_1;
            case 2: return R.id.radio_1_3;
            case 3: return R.id.radio_3_5;
            case 4: return R.id.radio_5_7;
            case 5: return R.id.radio_7_12;
            default: return -1;
        }
    }

    private static ChildGradePopup instance;


    @Override
    protected void bindContentView(View view) {
        this.contentView = view;
    }

    @Override
    protected void showBelow(View anchor) {
        showAsDropDown(anchor, 17, 0);
    }
}
