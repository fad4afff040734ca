/*
 * A popup pinned to the bottom of the window that inflates the same birthday layout as the
 * first-run screen. The calendar is capped at today and preselects the given birthday when
 * DateUtils can parse it. Tapping OK closes the popup and then passes the selected date to the
 * listener, if one is set.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.utils.DateUtils;

import java.util.Date;

/** Picks a birthday on year, month and day wheels (SimpleCalendarView), up to today. */
public class BirthdayPickerDialog extends PopupWindow {

    public interface OnBirthdaySelectListener {
        void onBirthdaySelect(Date birthday);
    }

    private final SimpleCalendarView calendarView;
    private OnBirthdaySelectListener listener;

    /** birth: the current birthday ("yyyy-MM-dd") or empty. */
    public BirthdayPickerDialog(Context context, String birth) {
        super(context);
        View root = LayoutInflater.from(context).inflate(R.layout.view_birthday_picker, null);
        calendarView = root.findViewById(R.id.calendar_view);
        calendarView.setEndDate(new Date());
        // When parsing returns null, as for an empty string, the calendar keeps its own default
        // date.
        Date date = DateUtils.parse(birth);
        if (date != null) {
            calendarView.setSelectedDate(date);
        }
        root.findViewById(R.id.tv_ok).setOnClickListener(v -> {
            // The popup is dismissed before the listener runs, so it is gone whatever the listener
            // does next.
            dismiss();
            if (listener != null) {
                listener.onBirthdaySelect(calendarView.getSelectedDate());
            }
        });
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // An opaque white background is set, so with setOutsideTouchable(true) a touch outside the
        // popup dismisses it.
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setOutsideTouchable(true);
    }

    public void setOnBirthdaySelectListener(OnBirthdaySelectListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // Gravity.BOTTOM places the popup against the window's bottom edge; the anchor only
        // identifies the window.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }
}
