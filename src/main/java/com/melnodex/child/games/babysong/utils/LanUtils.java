package com.melnodex.child.games.babysong.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The language the user picked on the me page, kept in preferences. Until one is picked the
 * device language decides: Chinese gives ZH, Indonesian IN, anything else EN.
 */
public class LanUtils {
    private static final String PREFS = "app_language";
    private static final String KEY_LAN = "lan";

    public static boolean isSaveLan(Context context) {
        // A stored code that Lan.parse does not know counts as not saved.
        return Lan.parse(prefs(context).getString(KEY_LAN, null)) != null;
    }

    public static Lan getLan(Context context) {
        // A null context skips the preferences and goes straight to the device language.
        Lan saved = context == null ? null : Lan.parse(prefs(context).getString(KEY_LAN, null));
        if (saved != null) {
            return saved;
        }
        return fromLocale(Locale.getDefault());
    }

    /**
     * Saves the language and applies its locale to the application's resources; screens already
     * shown pick it up when they are recreated.
     */
    public static void switchLanguage(Context context, Lan lan) {
        if (context == null || lan == null) {
            return;
        }
        // Saved before the locale is applied, so a later getLan returns this language even after a
        // restart.
        prefs(context).edit().putString(KEY_LAN, lan.getValue()).apply();
        Locale locale = toLocale(lan);
        // Changes the JVM-wide default, so later Locale.getDefault calls, including fromLocale,
        // follow the pick.
        Locale.setDefault(locale);
        Resources res = context.getApplicationContext().getResources();
        // Works on a copy and hands it to updateConfiguration, rather than changing the live
        // configuration object in place.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    private static Lan fromLocale(Locale locale) {
        String language = locale == null ? "" : locale.getLanguage();
        if ("zh".equals(language)) {
            return Lan.ZH;
        }
        // Java reports Indonesian as "in", but "id" is accepted too.
        if ("in".equals(language) || "id".equals(language)) {
            return Lan.IN;
        }
        return Lan.EN;
    }

    private static Locale toLocale(Lan lan) {
        switch (lan) {
            case ZH:
                return Locale.SIMPLIFIED_CHINESE;
            case IN:
                // Java's Locale code for Indonesian is "in"; the "id" value of Lan is only sent
                // with requests.
                return new Locale("in", "ID");
            default:
                return Locale.ENGLISH;
        }
    }

    private static SharedPreferences prefs(Context context) {
        // Always the application context, so every caller reads the same file.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
