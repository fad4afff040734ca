/*
 * Wraps startActivity and package lookups in static helpers that take the application context from
 * App when none is passed in. Every launch goes through start, which reports a missing handler as
 * false instead of throwing. openSettings uses that result to fall back to the general settings
 * screen, while installApk and openUrl ignore it.
 */
package com.melnodex.base.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.melnodex.child.story.App;
import com.melnodex.child.story.ui.util.provider.DFileProvider;

import java.io.File;

/**
 * Starts other apps and system screens: the installer for a downloaded update, the browser, the
 * developer settings; and tells whether an app is installed.
 */
public final class AppLauncher {
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private AppLauncher() {
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // Null or empty input answers false without asking the package manager.
        if (context == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, and that is the
            // only failure turned into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    /** Opens the system installer for the apk, shared through the program's file provider. */
    public static void installApk(File apk) {
        Context ctx = App.getInstance();
        if (ctx == null || apk == null || !apk.exists()) {
            return;
        }
        // The file is exposed as a content URI under DFileProvider.AUTHORITIES. FileProvider
        // throws IllegalArgumentException if the apk lies outside the paths that provider is
        // configured for.
        Uri uri = FileProvider.getUriForFile(ctx, DFileProvider.AUTHORITIES, apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, APK_TYPE);
        // NEW_TASK is needed because the app context is not an activity; the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(ctx, intent);
    }

    /** Opens the web address in the browser. */
    public static void openUrl(Context context, String url) {
        if (context == null || url == null || url.length() == 0) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(context, intent);
    }

    /** Opens the developer options (where "don't keep activities" is switched), else settings. */
    public static void openSettings() {
        Context ctx = App.getInstance();
        if (ctx == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!start(ctx, intent)) {
            Intent settings = new Intent(Settings.ACTION_SETTINGS);
            settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            start(ctx, settings);
        }
    }

    /**
     * Only ActivityNotFoundException becomes false; other exceptions, such as a SecurityException,
     * still reach the caller.
     */
    private static boolean start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
