package com.melnodex.core.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A moment in time read from the server's date texts ("2024-05-01", "2024-05-01 08:30:00", ...),
 * with the small date sums the program needs: VIP expiry days, ages, relative times. Text that is
 * empty or can't be read stands for now.
 */
public class DateUtils extends Date {
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Longer formats come first. Because the whole text must be consumed, each text matches
     * exactly one format.
     */
    private static final String[] FORMATS = {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", DATE_FORMAT,
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMdd"
    };

    /** Now. */
    public DateUtils() {
        super();
    }

    private DateUtils(long millis) {
        super(millis);
    }

    public DateUtils(String text) {
        // Starts at now, which stays when the text is empty or unreadable.
        super();
        Date parsed = parseText(text);
        if (parsed != null) {
            setTime(parsed.getTime());
        }
    }

    private static Date parseText(String text) {
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        String s = text.trim();
        for (String format : FORMATS) {
            // A new formatter each time, since SimpleDateFormat is not thread-safe. Parsing uses
            // the default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
            sdf.setLenient(false);
            ParsePosition pos = new ParsePosition(0);
            Date d = sdf.parse(s, pos);
            // the whole text must be used, so "2024-05-01 08:30" is not read as a bare date
            if (d != null && pos.getIndex() == s.length()) {
                return d;
            }
        }
        return null;
    }

    /** This moment moved by the given seconds. */
    public DateUtils increase(long seconds) {
        return new DateUtils(getTime() + seconds * 1000L);
    }

    /** This moment moved by count units of unitSeconds each, e.g. (86400, 30) for 30 days. */
    public DateUtils increase(long unitSeconds, int count) {
        // The product is a long. (86400, 30) gives 2,592,000 seconds.
        return increase(unitSeconds * count);
    }

    /**
     * How many whole units of unitSeconds this moment lies after other (negative when before),
     * e.g. sub(today, 86400) for days.
     */
    public long sub(Date other, long unitSeconds) {
        // Division truncates toward zero. 1.5 days gives 1 and -1.5 days gives -1.
        long diff = (getTime() - other.getTime()) / 1000L;
        return unitSeconds == 0 ? diff : diff / unitSeconds;
    }

    /** -1, 0 or 1 as this day is before, the same as, or after today (time of day ignored). */
    public int compareToToday() {
        // Both texts are zero-padded with the year first, so text order matches date order.
        String mine = toDateString();
        String today = new DateUtils().toDateString();
        return Integer.signum(mine.compareTo(today));
    }

    /** The day as yyyy-MM-dd. */
    public String toDateString() {
        return toFormatString(DATE_FORMAT);
    }

    public String toFormatString(String pattern) {
        // Formats in the default time zone and locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(this);
    }
}
