package com.melnodex.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnodex.child.story.App;

/**
 * The program's settings store: one SharedPreferences file, read and written by key from
 * anywhere. Writes are applied in the background. A missing key gives the default, and text
 * without a default gives "". The load and save names are the same reads and writes.
 */
public final class PrefUtils {
    private static final String FILE_NAME = "melnodex_prefs";

    private PrefUtils() {
    }

    /** The shared file itself, for code that needs its own editor. */
    public static SharedPreferences getPreferences() {
        // App.getInstance() must already be set, so no setting can be read or written before the
        // application object exists. MODE_PRIVATE keeps the file to this app.
        return App.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean def) {
        return getPreferences().getBoolean(key, def);
    }

    public static boolean loadBoolean(String key, boolean def) {
        return getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return getPreferences().getInt(key, def);
    }

    public static long getLong(String key, long def) {
        return getPreferences().getLong(key, def);
    }

    public static String getString(String key, String def) {
        return getPreferences().getString(key, def);
    }

    public static String getString(String key) {
        // A missing key and a key stored as "" look the same to callers.
        return getString(key, "");
    }

    public static String loadString(String key) {
        return getString(key);
    }

    public static void putBoolean(String key, boolean value) {
        // apply() writes to disk later and reports no failure. A read right after it already sees
        // the new value.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static void saveBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static void saveString(String key, String value) {
        putString(key, value);
    }

    /**
     * Removing a missing key does nothing. Later reads give the caller's default.
     */
    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
