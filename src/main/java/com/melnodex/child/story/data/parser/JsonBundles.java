/*
 * Copies the top-level entries of a JSON object into an Android Bundle. Integer, Double and
 * Boolean values keep their types, and every other value is stored as its string form. A null
 * object gives an empty bundle, and a key whose read fails is skipped.
 */
package com.melnodex.child.story.data.parser;

import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONObject;

public class JsonBundles {
    public static Bundle toBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        if (!(json == null || json.keys() == null)) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    Object value = json.get(key);
                    if (value != null) {
                        if (value instanceof Integer) {
                            bundle.putInt(key, ((Integer) value).intValue());
                        } else if (value instanceof Double) {
                            bundle.putDouble(key, ((Double) value).doubleValue());
                        } else if (value instanceof Boolean) {
                            bundle.putBoolean(key, ((Boolean) value).booleanValue());
                        } else {
                            // Longs, nested objects and arrays end up here as strings; for example
                            // the long 5000000000 becomes "5000000000".
                            bundle.putString(key, value.toString());
                        }
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return bundle;
    }
}
