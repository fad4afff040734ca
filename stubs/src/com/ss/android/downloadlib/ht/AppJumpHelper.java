// Stand-in for parts of the Pangle ad SDK download library (com.ss.android.downloadlib / socialbase), which no registry serves.
package com.ss.android.downloadlib.ht;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.downloadlib.q.DownloadLogger;

/**
 * Sends the user to an advertised app: the app itself when it is installed, else its page in an
 * app market when one is installed; otherwise nothing happens.
 */
public class AppJumpHelper {

    /** Jump for an auto-downloaded ad; the backup key of the ad is not used here. */
    public static void startJump(Activity activity, String packageName, long id, String backUpKey, boolean autoDownload) {
        startJump(activity, packageName, id, autoDownload);
    }

    public static void startJump(Activity activity, String packageName, long id, boolean keepOpen) {
        if (activity == null || TextUtils.isEmpty(packageName)) {
            return;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DownloadLogger.getInstance().log("no app or market for " + packageName + " (ad " + id + ")");
        }
    }
}
