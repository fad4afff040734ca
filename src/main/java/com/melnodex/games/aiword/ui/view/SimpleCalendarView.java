/*
 * Year, month and day wheel picker whose wheels are built in onFinishInflate from startDate,
 * endDate and selectedDate, with defaults when none were set. The year and month wheels report
 * selections to this view, which then resizes the day wheel to the chosen month's length and
 * clamps the selected day. Wheel positions map to a date through yearList for the year, the raw
 * month index, and the day index plus one.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SimpleCalendarView extends LinearLayout implements WheelView.OnWheelSelectListener {
    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    /**
     * Year strings from the start year to the end year; a year wheel index maps to a year through
     * this list.
     */
    private List<String> yearList;
    private List<String> monthList;
    private Date startDate;
    private Date endDate;
    private Date selectedDate;

    public SimpleCalendarView(Context context) {
        this(context, null);
    }

    /**
     * No wheels exist until onFinishInflate, which the framework calls when this view is inflated
     * from XML; the text getters return null before that.
     */
    public SimpleCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ArrayList<String> buildDayList() {
        // Reads selectedDate, so onFinishInflate sets its default before building lists.
        int count = DateUtils.getDaysInMonth(selectedDate);
        ArrayList<String> dayList = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            dayList.add(String.valueOf(i));
        }
        return dayList;
    }

    private ArrayList<String> buildMonthList() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            list.add(String.valueOf(i));
        }
        this.monthList = list;
        return list;
    }

    private ArrayList<String> buildYearList() {
        int start = DateUtils.getYear(startDate);
        int end = DateUtils.getYear(endDate);
        ArrayList<String> list = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            list.add(String.valueOf(i));
        }
        this.yearList = list;
        return list;
    }

    private void updateYearList() {
        int start = DateUtils.getYear(startDate);
        int end = DateUtils.getYear(endDate);
        ArrayList<String> list = new ArrayList<>();
        for (int i = start; i <= end; i++) {
            list.add(String.valueOf(i));
        }
        this.yearList = list;
        // Needs the wheels from onFinishInflate, so setStartDate and setEndDate throw before
        // inflation.
        yearWheel.refreshData(list);
    }

    public String getDay() {
        if (dayWheel == null) {
            return null;
        }
        return dayWheel.getSelectedText();
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getMonth() {
        if (monthWheel == null) {
            return null;
        }
        return monthWheel.getSelectedText();
    }

    public Date getSelectedDate() {
        int year = Integer.parseInt(yearList.get(yearWheel.getSelected()));
        int month = monthWheel.getSelected();
        // Day wheel indexes start at 0 for day 1, so index 4 means day 5.
        int day = dayWheel.getSelected() + 1;
        return DateUtils.createDate(year, month, day);
    }

    public Date getStartDate() {
        return startDate;
    }

    public String getYear() {
        if (dayWheel == null) {
            return null;
        }
        return yearWheel.getSelectedText();
    }

    @Override
    public void onItemChanged(int index, String data) {

    }

    @Override
    public void onItemSelected(int index, String data) {
        // Deferred with post until after the wheel's callback returns, then reads all three
        // wheels.
        post(new Runnable() {
            @Override
            public void run() {
                // Any exception inside is dropped, leaving the day wheel as far as it got.
                try {
                    int selectedDay = dayWheel.getSelected();
                    int year = Integer.parseInt(yearList.get(yearWheel.getSelected()));
                    int month = monthWheel.getSelected();
                    int maxDay = DateUtils.getDaysInYearMonth(year, month);
                    Log.i("dataview", year + "  " + month + "  " + maxDay);
                    if(maxDay != dayWheel.getListSize()){
                        ArrayList<String> daylist = new ArrayList<>();
                        for (int i=1;i<=maxDay; i++){
                            daylist.add(String.valueOf(i));
                        }
                        dayWheel.refreshData(daylist);
                        // Clamps to the last day: if index 30 was selected and maxDay is 30, index
                        // 29 is chosen; smaller indexes stay.
                        if(selectedDay >= maxDay){
                            dayWheel.setDefault(maxDay-1);
                        }
                        else
                            dayWheel.setDefault(selectedDay);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.view_book_date_picker, this);
        yearWheel = findViewById(R.id.year);
        monthWheel = findViewById(R.id.month);
        dayWheel = findViewById(R.id.day);
        // The day wheel gets no listener, so only year and month changes resize it.
        yearWheel.setOnSelectListener(this);
        monthWheel.setOnSelectListener(this);
        if (startDate == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 1900);
            // Calendar months start at 0, so 1 is February; fields not set here, such as the time
            // of day, keep the current values.
            calendar.set(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            startDate = calendar.getTime();
        }
        if (endDate == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, 2100);
            calendar.set(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            endDate = calendar.getTime();
        }
        if (selectedDate == null) {
            Calendar calendar = Calendar.getInstance();
            // Default pick is twenty years before the current year.
            calendar.set(Calendar.YEAR, DateUtils.getYear(new Date()) - 20);
            calendar.set(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            selectedDate = calendar.getTime();
        }
        //initialize data
        yearWheel.setData(buildYearList());
        monthWheel.setData(buildMonthList());
        dayWheel.setData(buildDayList());
        setSelectedDate(selectedDate);
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
        updateYearList();
    }

    public void setSelectedDate(Date selectedDate) {
        // Exceptions are dropped, so a failing step leaves the later wheels unchanged.
        try {
            this.selectedDate = selectedDate;
            // Year index is the offset from the start year: start 1900 and selected 2004 give 104.
            int i = DateUtils.getYear(selectedDate) - DateUtils.getYear(startDate);
            yearWheel.setDefault(i);
            int month = DateUtils.getMonth(selectedDate);
            monthWheel.setDefault(month);
            int day = DateUtils.getDay(selectedDate);
            int count = DateUtils.getDaysInMonth(selectedDate);
            // The day list is rebuilt only when the month length differs from what the wheel
            // shows.
            if(count != dayWheel.getListSize()){
                ArrayList<String> daylist = new ArrayList<>();
                for (int k=1;k<=count; k++){
                    daylist.add(String.valueOf(k));
                }
                dayWheel.refreshData(daylist);
            }
            dayWheel.setDefault(day - 1);
        } catch (Exception e) {

        }
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
        updateYearList();
    }
}
