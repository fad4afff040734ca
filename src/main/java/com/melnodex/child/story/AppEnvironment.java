package com.melnodex.child.story;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * Facts about this build and device, filled once by App at start-up and read everywhere: ids sent
 * with every request, the version, the channel, and the screen size in pixels (WIDTH/HEIGHT of the
 * portrait screen, FULL_WIDTH/FULL_HEIGHT of the whole display as it is turned now).
 */
public class AppEnvironment {
    /**
     * Fields start as empty text, so code that reads them before init sees "" rather than null.
     */
    public static String PACKAGE_NAME = "";
    public static String ANDROID_ID = "";
    public static String DEVICE_ID = "";
    public static String IMEI = "";
    /** versionCode as a number, for requests. */
    public static int VERSION;
    /** versionCode as text, for the string comparisons of themes and first-run prefs. */
    public static String VERSION_CODE = "";
    public static String VERSION_NAME = "";
    public static int TARGET_SDK_VER;
    public static String UMENG_CHANNEL = "";
    public static String INSTALL_SOURCE = "";
    /** Set from the search box's test word: shows test ads. */
    public static boolean TEST_AD = false;
    public static int WIDTH;
    public static int HEIGHT;
    public static int FULL_WIDTH;
    public static int FULL_HEIGHT;

    private static Context context;
    private static boolean production = true;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        PACKAGE_NAME = ctx.getPackageName();
        ApplicationInfo info = ctx.getApplicationInfo();
        TARGET_SDK_VER = info.targetSdkVersion;
        // Any build not marked debuggable counts as production.
        production = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0;
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            // If the package lookup fails, VERSION stays 0 and VERSION_CODE becomes "0".
            VERSION = pi.versionCode;
            VERSION_NAME = pi.versionName;
            // getInstallerPackageName returns null for apps not installed through a store; this is
            // made "" below.
            INSTALL_SOURCE = ctx.getPackageManager().getInstallerPackageName(PACKAGE_NAME);
        } catch (Exception ignored) {
        }
        // Set after the try, so it is filled even when the lookup failed.
        VERSION_CODE = String.valueOf(VERSION);
        if (INSTALL_SOURCE == null) {
            INSTALL_SOURCE = "";
        }
        try {
            // metaData is null when the manifest declares no meta-data for the application.
            Object channel = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
            UMENG_CHANNEL = channel == null ? "" : channel.toString();
        } catch (Exception ignored) {
        }
        // May be null on some devices; stored as "", which PreferencesUtils.themeAb also relies
        // on.
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        ANDROID_ID = androidId == null ? "" : androidId;
        DEVICE_ID = ANDROID_ID;
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // Min and max give the portrait size whatever the rotation: a 2400x1080 landscape screen
        // gives WIDTH 1080 and HEIGHT 2400.
        WIDTH = Math.min(dm.widthPixels, dm.heightPixels);
        HEIGHT = Math.max(dm.widthPixels, dm.heightPixels);
        // These resource metrics can leave out system bars; updateScreenSize later replaces them
        // with the real display size.
        FULL_WIDTH = dm.widthPixels;
        FULL_HEIGHT = dm.heightPixels;
    }

    public static boolean isProduction() {
        return production;
    }

    public static String getStringRes(int resId) {
        // Only after init; before that context is null and this throws.
        return context.getString(resId);
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    /** Reads the whole display's size as it is turned now into FULL_WIDTH and FULL_HEIGHT. */
    public static void updateScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics measures the whole display, system bars included.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        FULL_WIDTH = dm.widthPixels;
        FULL_HEIGHT = dm.heightPixels;
    }

    /** Measures the portrait screen size and the full display size. */
    public static void measureScreen(Activity activity) {
        updateScreenSize(activity);
        // Same min/max rule as in init, now from the real display size.
        WIDTH = Math.min(FULL_WIDTH, FULL_HEIGHT);
        HEIGHT = Math.max(FULL_WIDTH, FULL_HEIGHT);
    }

    /** Updates the full size and tells whether the screen is turned to landscape (the full-screen player). */
    public static boolean isFullScreen(Activity activity) {
        updateScreenSize(activity);
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Whether the full display still has the given size. */
    public static boolean isFullScreenSize(Activity activity, int width, int height) {
        updateScreenSize(activity);
        // Refreshes the size first, so the comparison uses the display as it is turned now.
        return FULL_WIDTH == width && FULL_HEIGHT == height;
    }
}
