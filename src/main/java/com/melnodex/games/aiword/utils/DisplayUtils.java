/*
 * Static pass-throughs for screen sizing: every dp and sp name hands off to DensityUtils, the
 * status bar height also comes from there, and the tablet test reads the configuration's screen
 * size class, which scaleTextSize also uses. Nothing is cached, so each call reads the context's
 * current resources.
 */
package com.melnodex.games.aiword.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import app.display.DensityUtils;

/**
 * The picture-book part's screen measures; dp and sp conversions go through the tree's app.display.DensityUtils.
 * The code calls the same conversion under several names (dip2px, dp2px, dp, dpToPx, ...).
 */
public class DisplayUtils {

    public static int dip2px(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public static int dp(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public static int dpToPixelSize(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    public static int toPixels(Context context, float dp) {
        return DensityUtils.dpToPx(context, dp);
    }

    /**
     * Returns pixels, unlike scaleTextSize, which stays in sp.
     */
    public static int sp2px(Context context, float sp) {
        return DensityUtils.spToPx(context, sp);
    }

    public static int sp(Context context, float sp) {
        return DensityUtils.spToPx(context, sp);
    }

    public static int g(Context context, float sp) {
        return DensityUtils.spToPx(context, sp);
    }

    /** A text size in sp for TextView.setTextSize, larger on tablets. */
    public static int scaleTextSize(Context context, float sp) {
        // Returns sp, not pixels: 14 sp on a tablet gives 14 × 1.3 = 18.2, rounded to 18; on a
        // phone 14.5 rounds to 15.
        return Math.round(isTablet(context) ? sp * 1.3f : sp);
    }

    /**
     * Both metric getters return the same object, read straight from the resources.
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static DisplayMetrics getScreenMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getStatusBarHeight(Context context) {
        return DensityUtils.getStatusBarHeight(context);
    }

    /** Top margin of content under a transparent status bar. */
    public static int getTopMargin(Context context) {
        // Equals the status bar height, so content placed this far down starts just below the bar.
        return getStatusBarHeight(context);
    }

    public static boolean isTablet(Context context) {
        // Masks out the size bits and compares them with LARGE, so large and xlarge screens count
        // as tablets while small and normal ones do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPad(Context context) {
        return isTablet(context);
    }

    public static boolean isLargeScreen(Context context) {
        return isTablet(context);
    }
}
