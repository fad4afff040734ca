package com.melnodex.ui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Looks up the app's drawables by their resource name, for views whose icon name is chosen at run
 * time (play-mode buttons, quit-dialog buttons).
 */
public class DrawableUtils {

    /** The drawable named {@code name} in the app's resources, or null when there is none. */
    public static Drawable getDrawableByName(Context context, String name) {
        if (context == null || name == null) {
            return null;
        }
        // getIdentifier returns 0 when the app's package has no drawable by that name.
        int resId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return resId == 0 ? null : ContextCompat.getDrawable(context, resId);
    }
}
