// Stand-in for parts of Tencent's oral-evaluation SDK (TAISDK / TIW logger), which no registry serves.
package com.tencent.taisdkinner.log;

import android.content.Context;
import android.util.Log;

import com.tencent.tiw.logger.TIWLoggerConfig;

/** The SDK's log. Without the SDK there is no log file: the settings are only noted in the Android log. */
public class TAILogger {

    public static void init(Context context, TIWLoggerConfig loggerConfig) {
        Log.i("TAILogger", "log of " + loggerConfig.business + " " + loggerConfig.nativeSdkVersion
                + " for user " + loggerConfig.userId);
    }
}
