package com.melnodex.core.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe reads of org.json objects for the server's responses: a null object, a missing key,
 * a JSON null or a value of the wrong type gives the default (or null) instead of an exception.
 * Numbers sent as text ("12") are read as numbers, the way JSONObject.opt* does.
 */
public final class JsonUtils2 {
    private JsonUtils2() {
    }

    private static boolean absent(JSONObject json, String key) {
        // isNull is true for JSON null. A null key also gives the default.
        return json == null || key == null || !json.has(key) || json.isNull(key);
    }

    public static int getInt(JSONObject json, String key, int def) {
        // A number sent as text, such as "12", reads as 12. Text that is not a number gives def.
        return absent(json, key) ? def : json.optInt(key, def);
    }

    /** The number under key, or 0 when it is missing. */
    public static int getInt(JSONObject json, String key) {
        return getInt(json, key, 0);
    }

    public static int optInt(JSONObject json, String key, int def) {
        return getInt(json, key, def);
    }

    public static long getLong(JSONObject json, String key, long def) {
        return absent(json, key) ? def : json.optLong(key, def);
    }

    public static double getDouble(JSONObject json, String key, double def) {
        return absent(json, key) ? def : json.optDouble(key, def);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean def) {
        if (absent(json, key)) {
            return def;
        }
        Object value = json.opt(key);
        // the server also sends flags as 0/1
        if (value instanceof Number) {
            // Any number counts: 2 gives true, and 0.5 gives false because intValue truncates it
            // to 0.
            return ((Number) value).intValue() != 0;
        }
        // Text "true" or "false" is read as well. Other values give def.
        return json.optBoolean(key, def);
    }

    public static boolean optBoolean(JSONObject json, String key, boolean def) {
        return getBoolean(json, key, def);
    }

    public static String getString(JSONObject json, String key, String def) {
        // A number value comes back as its text, for example 12 as "12".
        return absent(json, key) ? def : json.optString(key, def);
    }

    /** The text under key, or "" when it is missing. */
    public static String getString(JSONObject json, String key) {
        return getString(json, key, "");
    }

    public static String optString(JSONObject json, String key, String def) {
        return getString(json, key, def);
    }

    /** The text under key, or null when it is missing, so "unset" differs from "". */
    public static String getStringOrNull(JSONObject json, String key) {
        return getString(json, key, null);
    }

    /** The object under key; null when missing or not an object. */
    public static JSONObject getJSONObject(JSONObject json, String key) {
        // A value that is text or an array gives null, not the default.
        return absent(json, key) ? null : json.optJSONObject(key);
    }

    public static JSONObject getJsonObject(JSONObject json, String key) {
        return getJSONObject(json, key);
    }

    public static JSONObject optJSONObject(JSONObject json, String key) {
        return getJSONObject(json, key);
    }

    /** The array under key; null when missing or not an array. */
    public static JSONArray getJSONArray(JSONObject json, String key) {
        // A value that is an object or text gives null.
        return absent(json, key) ? null : json.optJSONArray(key);
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        return getJSONArray(json, key);
    }

    public static JSONArray getArray(JSONObject json, String key) {
        return getJSONArray(json, key);
    }
}
