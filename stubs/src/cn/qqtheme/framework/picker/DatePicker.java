// Stand-in for AndroidPicker (cn.qqtheme.framework, gzu-liyujiang), which no registry serves.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import cn.qqtheme.framework.widget.WheelView;

/**
 * Date picker made of wheels (year, month and, in {@link #YEAR_MONTH_DAY} mode, day) between a
 * start and an end date. Its view, from {@link #getContentView()}, can be put in any layout.
 * Values are text: the year as "2000", month and day as two digits ("06").
 */
public class DatePicker {

    public static final int YEAR_MONTH_DAY = 0;
    public static final int YEAR_MONTH = 1;

    /** Told when the user turns a wheel: the new index in that wheel and its text. */
    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }

    private final Activity activity;
    private final int mode;
    private String yearLabel = "年";
    private String monthLabel = "月";
    private String dayLabel = "日";
    private Integer textColor;
    private Integer dividerColor;
    private int textSize = 16;
    private int offset = 3;
    private int textPadding = -1;
    private float lineSpaceMultiplier = 2.5f;
    private int startYear = 2010;
    private int startMonth = 1;
    private int endYear = 2020;
    private int endMonth = 12;
    private int yearIndex;
    private int monthIndex;
    private int dayIndex;
    private OnWheelListener onWheelListener;
    private LinearLayout contentView;
    private WheelView yearView;
    private WheelView monthView;
    private WheelView dayView;

    public DatePicker(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    /** Texts shown right of the year, month and day wheels ("" for none). */
    public void setLabel(String year, String month, String day) {
        yearLabel = year;
        monthLabel = month;
        dayLabel = day;
    }

    /** Colour of the selected items. */
    public void setTextColor(int color) {
        textColor = color;
    }

    public void setDividerColor(int color) {
        dividerColor = color;
    }

    /** Text size in sp. */
    public void setTextSize(int sp) {
        textSize = sp;
    }

    /** Items shown above and below the selected one. */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /** Padding in px left and right of each wheel's text. */
    public void setTextPadding(int px) {
        textPadding = px;
    }

    public void setLineSpaceMultiplier(float multiplier) {
        lineSpaceMultiplier = multiplier;
    }

    public void setRangeStart(int startYear, int startMonth) {
        this.startYear = startYear;
        this.startMonth = startMonth;
    }

    public void setRangeEnd(int endYear, int endMonth) {
        this.endYear = endYear;
        this.endMonth = endMonth;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        onWheelListener = listener;
    }

    /** Selects a year and month (clamped to the range). */
    public void setSelectedItem(int year, int month) {
        yearIndex = clamp(year - startYear, years().size());
        List<String> months = months();
        monthIndex = clamp(months.indexOf(twoDigits(month)), months.size());
        dayIndex = 0;
        if (contentView != null) {
            yearView.setItems(years(), yearIndex);
            refreshMonthsAndDays();
        }
    }

    public String getSelectedYear() {
        return years().get(yearIndex);
    }

    public String getSelectedMonth() {
        return months().get(monthIndex);
    }

    /** The selected day; "" without a day wheel. */
    public String getSelectedDay() {
        return mode == YEAR_MONTH_DAY ? days().get(dayIndex) : "";
    }

    /** The picker's view, made on the first call with the settings made so far. */
    public View getContentView() {
        if (contentView == null) {
            contentView = new LinearLayout(activity);
            contentView.setOrientation(LinearLayout.HORIZONTAL);
            contentView.setGravity(Gravity.CENTER);
            contentView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            yearView = addWheel(years(), yearIndex, yearLabel, index -> {
                String month = getSelectedMonth();
                yearIndex = index;
                // The same month stays selected when the new year has it.
                int sameMonth = months().indexOf(month);
                if (sameMonth >= 0) {
                    monthIndex = sameMonth;
                }
                refreshMonthsAndDays();
                if (onWheelListener != null) {
                    onWheelListener.onYearWheeled(index, getSelectedYear());
                }
            });
            monthView = addWheel(months(), monthIndex, monthLabel, index -> {
                monthIndex = index;
                refreshMonthsAndDays();
                if (onWheelListener != null) {
                    onWheelListener.onMonthWheeled(index, getSelectedMonth());
                }
            });
            if (mode == YEAR_MONTH_DAY) {
                dayView = addWheel(days(), dayIndex, dayLabel, index -> {
                    dayIndex = index;
                    if (onWheelListener != null) {
                        onWheelListener.onDayWheeled(index, getSelectedDay());
                    }
                });
            }
        }
        return contentView;
    }

    private WheelView addWheel(List<String> items, int index, String label, WheelView.OnItemSelectListener listener) {
        WheelView wheel = new WheelView(activity);
        wheel.setTextSize(textSize);
        wheel.setOffset(offset);
        wheel.setLineSpaceMultiplier(lineSpaceMultiplier);
        if (textPadding >= 0) {
            wheel.setTextPadding(textPadding);
        }
        if (textColor != null) {
            wheel.setTextColor(textColor);
        }
        if (dividerColor != null) {
            wheel.setDividerColor(dividerColor);
        }
        wheel.setItems(items, index);
        wheel.setOnItemSelectListener(listener);
        contentView.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        if (!TextUtils.isEmpty(label)) {
            TextView labelView = new TextView(activity);
            labelView.setText(label);
            labelView.setTextSize(textSize);
            if (textColor != null) {
                labelView.setTextColor(textColor);
            }
            contentView.addView(labelView);
        }
        return wheel;
    }

    /** After the year or month changed: the month and day lists of the new selection. */
    private void refreshMonthsAndDays() {
        List<String> months = months();
        monthIndex = clamp(monthIndex, months.size());
        monthView.setItems(months, monthIndex);
        if (dayView != null) {
            List<String> days = days();
            dayIndex = clamp(dayIndex, days.size());
            dayView.setItems(days, dayIndex);
        }
    }

    private List<String> years() {
        List<String> list = new ArrayList<>();
        for (int y = startYear; y <= endYear; y++) {
            list.add(String.valueOf(y));
        }
        return list;
    }

    private List<String> months() {
        int year = startYear + yearIndex;
        int first = year == startYear ? startMonth : 1;
        int last = year == endYear ? endMonth : 12;
        List<String> list = new ArrayList<>();
        for (int m = first; m <= last; m++) {
            list.add(twoDigits(m));
        }
        return list;
    }

    private List<String> days() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(startYear + yearIndex, Integer.parseInt(getSelectedMonth()) - 1, 1);
        int count = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<String> list = new ArrayList<>();
        for (int d = 1; d <= count; d++) {
            list.add(twoDigits(d));
        }
        return list;
    }

    private static String twoDigits(int value) {
        return String.format(Locale.US, "%02d", value);
    }

    private static int clamp(int index, int size) {
        return Math.max(0, Math.min(index, size - 1));
    }
}
