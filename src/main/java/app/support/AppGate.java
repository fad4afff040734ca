/*
 * Static checks for app code: channel-list matching, a per-version delay measured from a
 * first-check time stored in preferences, VIP visibility of content beans, and a read of the
 * system always-finish-activities setting. The only stored state is that first-check time, kept
 * under a key built from a prefix and the version code, so the delay starts again for each new
 * version.
 */
package app.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.core.utils.StringUtils;

import java.util.List;

public class AppGate {
    private static String firstTimePrefix = "first_time_";

    public AppGate() {
    }

    // Channels in the list only pass once 2 hours have elapsed since this version's first check
    public static boolean shouldShowFirstRun() {
        // Matching is exact and case-sensitive, so any channel not spelled exactly as listed
        // returns true at once; for a listed channel, the first call returns false and a call
        // three hours later returns true.
        return !containsChannel(AppEnvironment.UMENG_CHANNEL, "toutiaooppo|anzhi|Leshi|oppo|hw|vivo|jinli") ? true : checkFirstTimeInterval(2);
    }

    private static synchronized boolean checkFirstTimeInterval(int hours) {
        return checkIntervalElapsed(firstTimePrefix + AppEnvironment.VERSION_CODE, hours);
    }

    // The first call stores the current time and returns false
    private static synchronized boolean checkIntervalElapsed(String key, int hours) {
        if (hours <= 0) {
            return true;
        }
        long firstTime = PrefUtils.getLong(key, 0L);
        long now = System.currentTimeMillis();
        if (firstTime == 0L) {
            PrefUtils.putLong(key, now);
            return false;
        }
        // The product is computed in int before the comparison widens it, so it stays correct only
        // while hours is at most 596; for 2 hours it is 7,200,000 ms.
        return now - firstTime >= hours * 3600 * 1000;
    }

    public static boolean isStringEmpty(String value) {
        return StringUtils.isEmpty(value);
    }

    public static boolean isListEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    public static boolean isBeanVisible(CommonBean bean) {
        // A bean not marked VIP is visible to everyone, and a VIP bean only to a VIP user; a null
        // bean throws.
        return !bean.isVip || UserManager.getInstance().isVip();
    }

    public static boolean isBeanNotNull(CommonBean bean, Context context, String source) {
        return bean != null;
    }

    public static boolean isDisabled() {
        return false;
    }

    public static boolean containsChannel(String channel, String channelString) {
        if (StringUtils.isEmpty(channelString)) {
            return false;
        }
        String[] channels = channelString.split("\\|");
        // split never returns null, and a string made only of separators, such as "||", gives an
        // empty array. Empty pieces between doubled separators are skipped, and a null channel
        // never matches because equals returns false for it.
        if (channels != null && channels.length != 0) {
            String[] candidates = channels;
            int count = channels.length;

            for (int index = 0; index < count; ++index) {
                String candidate = candidates[index];
                if (!StringUtils.isEmpty(candidate) && candidate.equals(channel)) {
                    return true;
                }
            }

            return false;
        }
        return false;
    }

    @SuppressLint({"NewApi"})
    public static boolean isAlwaysFinishActivities() {
        boolean alwaysFinish = false;

        try {
            // Settings.Global needs API 17, hence the lint suppression; any Throwable, including
            // one raised on an older platform, leaves the result false.
            alwaysFinish = Settings.Global.getInt(App.getApplicationInstance().getContentResolver(), "always_finish_activities", 0) == 1;
        } catch (Throwable ignored) {
        }

        return alwaysFinish;
    }

    private static boolean isHuawei() {
        String manufacturer = Build.MANUFACTURER;
        // Matches only these two exact spellings of the manufacturer string, not other casings.
        return TextUtils.equals(manufacturer, "HUAWEI") || TextUtils.equals(manufacturer, "huawei");
    }
}
