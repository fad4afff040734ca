package com.melnodex.child.story.view.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.melnodex.base.utils.AppLauncher;

import java.io.File;

/**
 * Installs the app update that UpdatePopup handed to the system DownloadManager: UpdatePopup
 * registers the download's id with the apk's path, and when DownloadManager reports that
 * download complete (ACTION_DOWNLOAD_COMPLETE) the apk is opened for installation.
 */
public class DuoDownloadReceiver extends BroadcastReceiver {
    /**
     * Registrations live only in memory. A download that finishes after the process has restarted
     * finds no path and is ignored.
     */
    private static final SparseArray<String> downloadPaths = new SparseArray<>();

    public static void registerDownloadPath(int downloadId, String path) {
        synchronized (downloadPaths) {
            downloadPaths.put(downloadId, path);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        // Narrowed to int to match the key type of registerDownloadPath. A missing extra gives -1,
        // which matches no registration.
        int downloadId = (int) intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        String path;
        synchronized (downloadPaths) {
            path = downloadPaths.get(downloadId);
            // Removed on first use, so a repeated broadcast for the same id installs nothing.
            downloadPaths.remove(downloadId);
        }
        // Downloads this app did not start through UpdatePopup are not ours to open.
        if (path == null) {
            return;
        }
        File apk = new File(path);
        // The file may have been deleted or moved since the download started.
        if (apk.exists()) {
            AppLauncher.installApk(apk);
        }
    }
}
