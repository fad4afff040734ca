package com.melnodex.base.log;

import android.util.Log;

/**
 * The maker's log helper: every call writes one line to android.util.Log under the caller's tag.
 * The short names (d, i, w, e, v) and the long ones (debug, info, warn, error, verbose) are the
 * same levels; log, print, p and trace write at debug level.
 */
public final class Logger {
    /**
     * This tag is used when the tag is null and for the throwable-only calls.
     */
    private static final String DEFAULT_TAG = "melnodex";

    private Logger() {
    }

    public static void verbose(String tag, String msg) {
        Log.v(tagOf(tag), textOf(msg));
    }

    public static void v(String tag, String msg) {
        verbose(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tagOf(tag), textOf(msg));
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void print(String tag, String msg) {
        debug(tag, msg);
    }

    public static void p(String tag, String msg) {
        debug(tag, msg);
    }

    public static void trace(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tagOf(tag), textOf(msg));
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tagOf(tag), textOf(msg));
    }

    public static void w(String tag, String msg) {
        warn(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tagOf(tag), textOf(msg));
    }

    /** Logs the throwable with its stack trace. */
    public static void error(String tag, Throwable t) {
        // String.valueOf is used, so a null throwable is logged as "null" instead of throwing.
        Log.e(tagOf(tag), String.valueOf(t), t);
    }

    /**
     * A literal null as the second argument of e or error is ambiguous between the String and
     * Throwable overloads and does not compile.
     */
    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void e(String tag, Throwable t) {
        error(tag, t);
    }

    public static void e(Throwable t) {
        error(DEFAULT_TAG, t);
    }

    /**
     * logException, printException and e(Throwable) all log under DEFAULT_TAG with the stack
     * trace.
     */
    public static void logException(Throwable t) {
        error(DEFAULT_TAG, t);
    }

    public static void printException(Throwable t) {
        error(DEFAULT_TAG, t);
    }

    /** Logs which method called the caller, e.g. to see who started a retry. */
    public static void logCaller() {
        // On a stack too shallow for the indices nothing is logged.
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // 0 is getStackTrace, 1 is logCaller, 2 the method that asks, 3 the one that called it
        if (stack.length > 3) {
            debug(DEFAULT_TAG, stack[2].getMethodName() + " called from " + stack[3]);
        }
    }

    private static String tagOf(String tag) {
        return tag == null ? DEFAULT_TAG : tag;
    }

    // Log refuses a null message, so null is written as "null"
    private static String textOf(String msg) {
        return String.valueOf(msg);
    }
}
