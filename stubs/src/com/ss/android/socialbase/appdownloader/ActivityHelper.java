// Stand-in for parts of the Pangle ad SDK download library (com.ss.android.downloadlib / socialbase), which no registry serves.
package com.ss.android.socialbase.appdownloader;

import android.app.Activity;

/** Activity helpers of the downloader. */
public class ActivityHelper {

    /** Finishes the activity unless it is already finishing. */
    public static void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
