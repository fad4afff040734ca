/*
 * Wraps NumberPicker so that positions 0..n-1 show a list of texts. refreshData sets the range and
 * the texts together, the getters read the chosen index or its text, and the select listener
 * passes on each value change.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/** A turning list of texts (year, month, day of a date picker); says which one is chosen. */
public class WheelView extends NumberPicker {

    public interface OnWheelSelectListener {
        /** While the wheel turns. */
        void onItemChanged(int index, String data);

        /** Once it has stopped on index. */
        void onItemSelected(int index, String data);
    }

    /**
     * Copy of the shown texts; getSelectedText indexes it with the picker's value, so it must stay
     * as long as the range.
     */
    private List<String> data = new ArrayList<>();

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<String> list) {
        refreshData(list);
    }

    public void refreshData(List<String> list) {
        data = new ArrayList<>(list);
        // Keeps the current position when it still fits: with day 31 (value 30) chosen and a
        // 30-day list, the value drops to 29.
        int selected = Math.min(getValue(), Math.max(0, data.size() - 1));
        // Clears the old texts first, so a list longer than the old one does not index past the
        // old array while the range grows.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, data.size() - 1));
        // An empty list leaves range 0..0 with no texts, so the picker shows a number and
        // getSelectedText returns an empty string.
        setDisplayedValues(data.isEmpty() ? null : data.toArray(new String[0]));
        setValue(selected);
    }

    public void setDefault(int index) {
        setValue(index);
    }

    public int getSelected() {
        return getValue();
    }

    public String getSelectedText() {
        return data.isEmpty() ? "" : data.get(getValue());
    }

    public int getListSize() {
        return data.size();
    }

    public void setOnSelectListener(final OnWheelSelectListener listener) {
        setOnValueChangedListener((picker, oldVal, newVal) -> {
            listener.onItemChanged(newVal, getSelectedText());
            // Both callbacks fire on every value change, each with the new index and its text.
            listener.onItemSelected(newVal, getSelectedText());
        });
    }
}
