package com.melnodex.games.aiword.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.activity.main.MineFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The picture-book part's text helpers: coloured parts of a text, times, prices and level names. */
public class TimeUtils {

    /** text with the first occurrence of part in color. */
    public static SpannableString highlight(String text, int color, String part, int flags) {
        SpannableString s = new SpannableString(text);
        // A null or absent part leaves the text without a span.
        int start = part == null ? -1 : text.indexOf(part);
        if (start >= 0) {
            // Only the first occurrence is coloured.
            s.setSpan(new ForegroundColorSpan(color), start, start + part.length(), flags);
        }
        return s;
    }

    public static SpannableString highlight(String text, int color, String part) {
        return highlight(text, color, part, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static SpannableString i(String text, int color, String part) {
        return highlight(text, color, part);
    }

    public static SpannableString highlightText(String text, int color, String part) {
        return highlight(text, color, part);
    }

    public static SpannableString getColoredText(String text, int color, String part) {
        return highlight(text, color, part);
    }

    public static SpannableString highlightSpan(String text, int color, String part, int flags) {
        return highlight(text, color, part, flags);
    }

    public static SpannableString createColoredText(String text, int color, String part, int flags) {
        return highlight(text, color, part, flags);
    }

    /** A server time: seconds since 1970 as "yyyy-MM-dd HH:mm", a date text up to its minutes. */
    public static String formatTime(String time) {
        if (time == null) {
            return "";
        }
        // All digits: seconds, turned into milliseconds and shown in the device's default time
        // zone; the locale only sets the symbols. Too many digits for a long throws
        // NumberFormatException.
        if (time.matches("\\d+")) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(Long.parseLong(time) * 1000));
        }
        // Any other text keeps at most 16 characters, the length of "yyyy-MM-dd HH:mm", so a
        // trailing ":ss" is dropped.
        return time.length() > 16 ? time.substring(0, 16) : time;
    }

    /** A price in fen as yuan, e.g. 1800 -> "18", 990 -> "9.9". */
    public static String formatPrice(int fen) {
        // Locale.US keeps '.' as the decimal point, which the pattern below depends on.
        String s = String.format(Locale.US, "%.2f", fen / 100.0);
        // Removes trailing zeros and a bare point: "18.00" -> "18", "9.90" -> "9.9", "0.00" ->
        // "0".
        return s.replaceAll("\\.?0+$", "");
    }

    public static String getLevelName(Context context, int level) {
        String[] names = context.getResources().getStringArray(R.array.level_names);
        // Levels outside the array are clamped: a negative level gets the first name, one past the
        // end gets the last.
        return names[Math.max(0, Math.min(level, names.length - 1))];
    }

    public static int getLevelBgRes(int level) {
        return MineFragment.getLevelBgRes(level);
    }

    /** Sign-in profile keys that are not profile data (tokens and their times). */
    public static boolean isIgnored(String key) {
        // A null key is ignored too; only the spellings "token" and "Token" are matched inside a
        // key.
        return key == null || key.contains("token") || key.contains("Token") || key.equals("expiration") || key.equals("expires_in");
    }
}
