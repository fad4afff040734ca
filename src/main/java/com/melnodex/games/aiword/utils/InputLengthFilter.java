/*
 * An input filter that lets through as much of each edit as fits the unit budget and cuts off the
 * rest.
 */
package com.melnodex.games.aiword.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits a text to max units, a Chinese character (outside ASCII) counting two and any other
 * character one.
 */
public class InputLengthFilter implements InputFilter {

    private final int max;

    public InputLengthFilter(int max) {
        this.max = max;
    }

    private static int units(CharSequence s, int start, int end) {
        int n = 0;
        for (int i = start; i < end; i++) {
            n += s.charAt(i) < 128 ? 1 : 2;
        }
        return n;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Budget left after the text that stays: with max 10 and dest "abcd" (4 units), inserting
        // 你好世界 (8 units) leaves 6 units, so only 你好世 is kept.
        int left = max - (units(dest, 0, dest.length()) - units(dest, dstart, dend));
        int i = start;
        while (i < end && left - (source.charAt(i) < 128 ? 1 : 2) >= 0) {
            left -= source.charAt(i) < 128 ? 1 : 2;
            i++;
        }
        // null keeps the whole source; when the text is already over max, left starts negative and
        // nothing is inserted.
        return i == end ? null : source.subSequence(start, i);
    }
}
