package app.display;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public final class DensityUtils {

    public static int dpToPx(final Context context, final double value) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel for positive values, so 10dp at a
        // density of 1.5 gives 15.
        return (int) (value * scale + 0.5);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** dp to px with the system display's density, for callers that hold no Context. */
    public static int dpToPx(final double value) {
        return (int) (value * Resources.getSystem().getDisplayMetrics().density + 0.5);
    }

    /** sp to px: like dpToPx but with the font scale, for text sizes. */
    public static int spToPx(final Context context, final double value) {
        return (int) (value * context.getResources().getDisplayMetrics().scaledDensity + 0.5);
    }

    public static int spToPx(final double value) {
        return (int) (value * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5);
    }

    /** Height of the system status bar in px, or 0 when the platform does not say. */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** True on tablets: the shorter side of the screen is at least 600dp. */
    public static boolean isPad() {
        Configuration config = Resources.getSystem().getConfiguration();
        return config.smallestScreenWidthDp >= 600;
    }
}
