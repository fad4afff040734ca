package com.melnodex.child.games.babysong.utils;

import android.content.SharedPreferences;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.AppEnvironment;

/**
 * The phone app's own settings, kept in the program's settings file (PrefUtils): the count of
 * plays (banner ads wait for a number of plays), the user's consent to the privacy policy, and
 * the theme-page test group.
 */
public final class PreferencesUtils {
    private static final String KEY_TOTAL_PLAY_COUNT = "total_play_count";
    private static final String KEY_ADMIT_PRIVACY_POLICY = "admit_privacy_policy";
    private static final String KEY_THEME_AB = "theme_ab";

    private PreferencesUtils() {
    }

    public static SharedPreferences getSharedPreferences() {
        return PrefUtils.getPreferences();
    }

    /** Counts one more play of a video or song. */
    public static void addTotalPlayCount() {
        // A key that was never written reads as 0, so the first play stores 1.
        PrefUtils.putInt(KEY_TOTAL_PLAY_COUNT, getTotalPlayCount() + 1);
    }

    public static int getTotalPlayCount() {
        return PrefUtils.getInt(KEY_TOTAL_PLAY_COUNT, 0);
    }

    /** Records that the user agreed to the privacy policy. */
    public static void setAdmitPrivacyPolicy() {
        PrefUtils.putBoolean(KEY_ADMIT_PRIVACY_POLICY, true);
    }

    /**
     * True for the devices in test group B of the theme page, which decides its first tab, pull to
     * refresh and tracking ids. The group comes from the device id, half the devices each, and
     * is stored on first use so a device keeps its group.
     */
    public static boolean themeAb() {
        SharedPreferences sp = getSharedPreferences();
        if (!sp.contains(KEY_THEME_AB)) {
            // A missing ANDROID_ID is treated like an empty one, so the hash below never meets
            // null.
            String id = AppEnvironment.ANDROID_ID == null ? "" : AppEnvironment.ANDROID_ID;
            // String.hashCode is fixed by the Java language, so the same id always lands in the
            // same group; an odd hash means group B.
            sp.edit().putBoolean(KEY_THEME_AB, (id.hashCode() & 1) == 1).apply();
        }
        // apply updates the in-memory values at once, so this read already sees the group just
        // written.
        return sp.getBoolean(KEY_THEME_AB, false);
    }
}
