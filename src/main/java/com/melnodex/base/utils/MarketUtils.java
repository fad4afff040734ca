package com.melnodex.base.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melnodex.child.story.App;
import com.melnodex.child.story.data.Callbacks;

/**
 * Opens the app's page in the phone's app store, to update the app or to rate it.
 */
public final class MarketUtils {
    private MarketUtils() {
    }

    /**
     * Opens the store page of the package. When the phone has no store app, onNoMarket is called
     * instead (e.g. to download the update directly).
     */
    public static void openMarket(String packageName, Callbacks.ResultCallback<Object> onNoMarket) {
        // A null instance counts the same as no store, so onNoMarket still runs.
        Context ctx = App.getInstance();
        if (ctx != null && open(ctx, packageName)) {
            return;
        }
        if (onNoMarket != null) {
            // Both arguments are null; the callback only learns that no store opened.
            onNoMarket.onResult(null, null);
        }
    }

    /** Opens the store page of this app, to rate it; nothing happens without a store. */
    public static void openAppStore(Context context) {
        if (context != null) {
            open(context, context.getPackageName());
        }
    }

    private static boolean open(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + packageName));
        // The context may be the Application from App.getInstance(), and Android requires NEW_TASK
        // to start an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
