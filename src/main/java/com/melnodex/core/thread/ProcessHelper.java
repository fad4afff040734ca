package com.melnodex.core.thread;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.util.List;

/**
 * Tells which process the code runs in, so work meant for the main process is not repeated in
 * the others (players, pushes).
 */
public final class ProcessHelper {
    private ProcessHelper() {
    }

    /** The name of the current process, or null when the system does not say. */
    public static String getProcessName(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // On API 28 and up the name is known without asking ActivityManager, so context may be
            // null there.
            return Application.getProcessName();
        }
        if (context == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // The system may return null here, or omit this process from the list; both give null.
        if (processes == null) {
            return null;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // The current process is found by its pid.
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }
}
