package app.display;

import android.content.Context;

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
}
