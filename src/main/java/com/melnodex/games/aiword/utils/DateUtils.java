package com.melnodex.games.aiword.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** The picture-book part's dates: "yyyy-MM-dd" strings, calendar parts, and VIP end dates. */
public class DateUtils {

    /**
     * A new formatter on each call, since SimpleDateFormat keeps state while parsing and is not
     * safe to share between threads.
     */
    private static SimpleDateFormat fmt() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    }

    public static String format(Date date) {
        return fmt().format(date);
    }

    public static String formatDate(Date date) {
        return fmt().format(date);
    }

    /** The date of a "yyyy-MM-dd..." string, or null when it is not one. */
    public static Date parse(String text) {
        try {
            return fmt().parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static Date parseDate(String text) {
        return parse(text);
    }

    private static Calendar cal(Date d) {
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        return c;
    }

    public static int getYear(Date d) {
        return cal(d).get(Calendar.YEAR);
    }

    /** Month of the year, 0..11 as Calendar counts it. */
    public static int getMonth(Date d) {
        return cal(d).get(Calendar.MONTH);
    }

    public static int getDay(Date d) {
        return cal(d).get(Calendar.DAY_OF_MONTH);
    }

    public static int getDaysInMonth(Date d) {
        return cal(d).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * month counts 0..11. For example, (2024, 1) is February 2024 and gives 29.
     */
    public static int getDaysInYearMonth(int year, int month) {
        return cal(createDate(year, month, 1)).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** month 0..11. */
    public static Date createDate(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // clear() zeroes the time fields, so the date is midnight in the default time zone.
        c.clear();
        c.set(year, month, day);
        return c.getTime();
    }

    /**
     * Compared as "yyyy-MM-dd" text in the default time zone, so the time of day is ignored.
     */
    public static boolean isSameDay(Date a, Date b) {
        return format(a).equals(format(b));
    }

    /** A VIP end date that never comes (year 2099 or later). */
    public static boolean isPermanent(String viptime) {
        Date d = parse(viptime);
        return d != null && getYear(d) >= 2099;
    }

    public static boolean isForever(String viptime) {
        return isPermanent(viptime);
    }
}
