package com.melnodex.core.utils;

/**
 * The maker's string checks, used all over the program for optional server fields.
 */
public final class StringUtils {
    private StringUtils() {
    }

    /** True for null and for the empty text; blanks count as text. */
    public static boolean isEmpty(CharSequence s) {
        // " " is not empty.
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /** True for the latin letters a-z and A-Z, the letters of the index bar. */
    public static boolean isLetter(char c) {
        // Accented letters, digits and other scripts give false.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }
}
