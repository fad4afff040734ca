// Stand-in for parts of the Pangle ad SDK download library (com.ss.android.downloadlib / socialbase), which no registry serves.
package com.ss.android.downloadlib.addownload;

import org.json.JSONObject;

/** Settings the ad server would send; none come here, so every option has its default. */
public class DownloadSettings {

    private static final JSONObject SETTINGS = new JSONObject();

    public static JSONObject getSettings() {
        return SETTINGS;
    }
}
