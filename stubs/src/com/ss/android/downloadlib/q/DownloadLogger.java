// Stand-in for parts of the Pangle ad SDK download library (com.ss.android.downloadlib / socialbase), which no registry serves.
package com.ss.android.downloadlib.q;

import android.util.Log;

/** Log of the download library. */
public class DownloadLogger {

    private static final DownloadLogger INSTANCE = new DownloadLogger();

    public static DownloadLogger getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.d("DownloadLogger", message);
    }
}
