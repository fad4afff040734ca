/*
 * Typed getters and setters over PrefUtils, each tied to one key: flags, times, a general string
 * store, and the placement test result kept as fastjson text. Reads fall back to false, 0 or an
 * empty string when a key was never written.
 */
package com.melnodex.games.aiword.utils;

import com.alibaba.fastjson.JSON;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.games.babysong.utils.PreferencesUtils;
import com.melnodex.games.aiword.ui.model.TestHanziResult;

/** The picture-book part's saved settings, kept in the program's preferences (com.melnodex.base.utils.PrefUtils). */
public class AppPrefs {

    private static final String KEY_ADMIT_PRIVACY_POLICY = "admit_privacy_policy";
    private static final String KEY_LOGIN_TIME = "aiword_login_time";
    private static final String KEY_TEST_RESULT = "aiword_test_result";
    private static final String KEY_FIND_INTRO = "aiword_find_intro_played";
    private static final String KEY_REVIEW_TIME = "aiword_last_review_time";

    /** The same consent that PreferencesUtils.setAdmitPrivacyPolicy records. */
    public static boolean isPrivacyAgreed() {
        return PrefUtils.getBoolean(KEY_ADMIT_PRIVACY_POLICY, false);
    }

    /**
     * A missing key reads as an empty string, so callers cannot tell an unset key from one saved
     * empty.
     */
    public static String getString(String key) {
        return PrefUtils.getString(key, "");
    }

    public static void putString(String key, String value) {
        PrefUtils.putString(key, value);
    }

    public static void remove(String key) {
        PrefUtils.remove(key);
    }

    public static void saveLoginTime(long time) {
        PrefUtils.putLong(KEY_LOGIN_TIME, time);
    }

    /** The unfinished placement test, or null. */
    public static TestHanziResult getTestResult() {
        String s = PrefUtils.getString(KEY_TEST_RESULT, "");
        // An empty stored string, whether never written or cleared by saveTestResult(null), gives
        // null instead of being parsed.
        return s.isEmpty() ? null : JSON.parseObject(s, TestHanziResult.class);
    }

    public static void saveTestResult(TestHanziResult result) {
        // A null result is stored as an empty string rather than removed, and getTestResult reads
        // that back as null.
        PrefUtils.putString(KEY_TEST_RESULT, result == null ? "" : JSON.toJSONString(result));
    }

    public static boolean isFindIntroPlayed() {
        return PrefUtils.getBoolean(KEY_FIND_INTRO, false);
    }

    public static void setFindIntroPlayed() {
        PrefUtils.putBoolean(KEY_FIND_INTRO, true);
    }

    public static long getLastReviewTime() {
        // 0 means no review has been recorded yet.
        return PrefUtils.getLong(KEY_REVIEW_TIME, 0);
    }

    public static void setLastReviewTime(long time) {
        PrefUtils.putLong(KEY_REVIEW_TIME, time);
    }
}
