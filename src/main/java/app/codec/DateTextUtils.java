/*
 * Static helpers that turn birth dates, timestamps, byte sizes, counts and durations into display
 * text, plus soft-keyboard show, hide and toggle calls. The age methods join year, month and day
 * into a yyyy-MM-dd string, parse it with parseDate and pass the Date to yearsSince or
 * preciseYearsSince. Those two read the current Calendar fields before overwriting them with the
 * birth date, and any failure on the way yields 0. formatCountWithThreshold and formatPlayCount
 * fall back to formatCount above their thresholds, and formatMillis reuses formatSecondsMinSec.
 */
package app.codec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.core.utils.DateUtils;
import com.melnodex.core.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTextUtils {
    public static String TAG;

    /**
     * Divisor for the 万 unit; formatCount divides by it twice to get 亿.
     */
    private static int tenThousand = 10000;

    /**
     * Captured once at class load, so formatCount ignores later changes to the default locale.
     */
    private static Locale locale = Locale.getDefault();

    public static int ageInYears(final String year, final String mon, final String day) {
        int age = 0;
        try {
            // A parse error or a birth date after now throws and is caught below, giving 0.
            age = yearsSince(parseDate(year + "-" + mon + "-" + day));
        } catch (final Exception e) {
            e.printStackTrace();
            age = 0;
        }
        return Math.max(0, age);
    }

    public static float ageInYearsFloat(final String year, final String mon, final String day) {
        float age = 0;
        try {
            age = preciseYearsSince(parseDate(year + "-" + mon + "-" + day));
        } catch (final Exception e) {
            e.printStackTrace();
            age = 0;
        }
        return Math.max(0, age);
    }

    /**
     * Sizes use 1024 steps with two decimals, so 1536 gives "1.50 K".
     */
    public static String formatFileSize(long text) {
        // Bounds are strict: 1023 gives "1023B" with no space, while 1024 gives "1.00 K".
        if (text < 1024) {
            return text + "B";// 字节
        }
        if (text < 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2f K", 1.0 * text / 1024);// kb
        }
        if (text < 1024 * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2f M", 1.0 * text / 1024 / 1024);// mb
        } else {
            return String.format(Locale.getDefault(), "%.2f G", 1.0 * text / 1024 / 1024 / 1024);// gb
        }
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatTime(String model, long timestamp) {
        Date d = new Date(timestamp);
        SimpleDateFormat s = new SimpleDateFormat(model);
        // Formats in a fixed zone rather than the device zone; a new formatter per call avoids
        // sharing a SimpleDateFormat, which is not thread-safe, between threads.
        s.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return s.format(d);
    }

    private static int yearsSince(final Date date) throws Exception {
        final Calendar now = Calendar.getInstance();
        if (now.before(date)) {
            // A birth date in the future is rejected here, and the age methods turn this into 0.
            throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
        }

        final int mn = now.get(Calendar.MONTH);
        final int dn = now.get(Calendar.DAY_OF_MONTH);
        final int yn = now.get(Calendar.YEAR);

        // The current month, day and year must be read first, since setTime reuses the same
        // Calendar for the birth date.
        now.setTime(date);
        final int me = now.get(Calendar.MONTH);
        final int de = now.get(Calendar.DAY_OF_MONTH);
        final int ye = now.get(Calendar.YEAR);

        boolean b = false;
        if (mn < me) {
            b = false;
        } else if (mn == me && dn < de) {
            b = false;
        } else {
            b = true;
        }
        // b is true once this year's birthday has passed or is today; with a 20-year gap, equal
        // months, today day 10 and birth day 15, dn < de, so the result is 19.
        return b ? yn - ye : yn - ye - 1;
    }

    private static float preciseYearsSince(final Date date) throws Exception {
        final Calendar now = Calendar.getInstance();
        if (now.before(date)) {
            throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
        }

        final int mn = now.get(Calendar.MONTH);
        final int dn = now.get(Calendar.DAY_OF_MONTH);
        final int yn = now.get(Calendar.YEAR);

        now.setTime(date);
        final int me = now.get(Calendar.MONTH);
        final int de = now.get(Calendar.DAY_OF_MONTH);
        final int ye = now.get(Calendar.YEAR);

        // Months count as twelfths and days as 1/360 of a year, and the differences may be
        // negative: 10 years, 3 months and -15 days give 10 + 0.25 - 0.0417 ≈ 10.208.
        return yn - ye + (mn - me) * 1f / 12 + (dn - de) * 1f / 30 / 12;
    }

    public static String formatRelativeTime(String input) {
        String result;
        if (StringUtils.isEmpty(input)) {
            return "";
        }
        DateUtils until = new DateUtils(input);
        // afterTime is the result of DateUtils.increase(60 * 60) on the input; when it is after
        // now the text is "刚刚". The checks run in this order, so a same-day time outside that
        // window falls to the 今天 branch.
        Date afterTime = new DateUtils(input).increase(60 * 60);
        DateUtils now = new DateUtils();
        // 一小时内出现的
        if (afterTime.after(now)) {
            // 刚刚
            result = "刚刚";
        } else if (now.toDateString().equals(until.toDateString())) {
            // 当日
            result = "今天" + until.toFormatString("HH:mm");
        } else if ((now.sub(until, 365 * 24 * 60 * 60)) == 0) {
            // 当年
            result = until.toFormatString("MM-dd");
        } else {
            // 不是当年
            result = until.toDateString();
        }
        return result;
    }

    public static String formatCount(final long count) {
        String s = String.valueOf(count);
        // Bounds are strict, and the double division avoids int overflow: 10000 stays "10000",
        // 15000 gives "1.5万", 123456789 gives "1.2亿".
        if (count > 100000000) {
            s = String.format(locale, "%.1f亿", count * 1d / tenThousand / tenThousand);
        } else if (count > 10000) {
            s = String.format(locale, "%.1f万", count * 1d / tenThousand);
        }
        return s;
    }

    public static String formatCountWithThreshold(final long count, final String msg, final int threshold) {
        String s = "";
        if (count < threshold) {
            s = msg;
        } else {
            s = formatCount(count);
        }
        return s;
    }

    public static String formatPlayCount(final long count) {
        String s = "";
        if (count < 100) {
            s = "少于100";
        } else {
            s = formatCount(count);
        }
        return s;
    }

    public static String formatMinutesSeconds(final long second) {
        // Minutes are not capped at 59, so 3725 seconds gives "62:05".
        final int minute = (int) (second / 60);
        String minuteS = "";
        if (minute < 10) {
            minuteS = "0" + minute;
        } else {
            minuteS = "" + minute;
        }

        final int s = (int) (second % 60);
        String sS = "";
        if (s < 10) {
            sS = "0" + s;
        } else {
            sS = "" + s;
        }
        return minuteS + ":" + sS;
    }

    public static String formatMillisMinSec(int millis) {
        int i = millis / 1000;
        int s = i % 60;
        int m = millis / 1000 / 60;
        // Whole seconds are truncated before splitting, so 125999 ms gives "02:05".
        return String.format(Locale.getDefault(),"%02d:%02d", m, s);
    }

    // 隐藏键盘
    public static void hideKeyboard(Activity context, View mEtWord) {
        // A null activity does nothing; the window token of the given view selects which input to
        // hide.
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEtWord.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static String formatSecondsMinSec(int second) {
        StringBuffer sb = new StringBuffer();
        // Same mm:ss padding as formatMinutesSeconds, for int seconds: 65 gives "01:05".
        sb.append(second / 60 < 10 ? "0" : "").append(second / 60).append(":")
                .append(second % 60 < 10 ? "0" : "").append(second % 60);
        return sb.toString();
    }

    public static String formatMillis(long millis) {
        int duration = (int) millis / 1000;
        return formatSecondsMinSec(duration);
    }

    public static Date parseDate(String dateString) throws ParseException {
        // A new lenient formatter in the device zone; text that does not match yyyy-MM-dd throws
        // ParseException.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.parse(dateString);
    }

    public static void toggleKeyboard(FragmentActivity context, View et_search) {
        // 设置键盘的打开关闭
        InputMethodManager mSoftKeyboardManager = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Shows the keyboard implicitly if it is hidden; otherwise hides it, unless it was forced
        // open.
        mSoftKeyboardManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                InputMethodManager.HIDE_NOT_ALWAYS);

    }

    public static void showKeyboard(FragmentActivity context, View et_search) {
        // 设置键盘的打开
        InputMethodManager mSoftKeyboardManager = (InputMethodManager) context.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Flag 0 asks for a plain show aimed at the given view.
        mSoftKeyboardManager.showSoftInput(et_search, 0);
    }

    /**
     * 返回格式为yyyy-MM-dd kk:mm:ss的时间字符串
     */
    public static String formatDateTime(long time) {
        return DateFormat.format("yyyy-MM-dd kk:mm:ss", time).toString();
    }
}
