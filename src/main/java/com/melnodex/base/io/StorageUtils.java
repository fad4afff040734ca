package com.melnodex.base.io;

import android.content.Context;
import android.os.Environment;

import com.melnodex.child.story.App;

import java.io.File;

/**
 * Finds the removable SD card, when the phone has one besides its built-in storage.
 */
public final class StorageUtils {
    private static final String APP_DIR_MARK = File.separator + "Android" + File.separator;

    private StorageUtils() {
    }

    /**
     * The root folder of the mounted removable SD card (e.g. "/storage/1A2B-3C4D"), or null when
     * there is none.
     */
    public static String getExternalSdPath() {
        Context ctx = App.getInstance();
        if (ctx == null) {
            return null;
        }
        // An entry is null for a volume that is not available now, hence the check below.
        File[] dirs = ctx.getExternalFilesDirs(null);
        if (dirs == null) {
            return null;
        }
        for (File dir : dirs) {
            if (dir == null) {
                continue;
            }
            try {
                // The first volume that is both removable and mounted wins. The check throws
                // IllegalArgumentException for a path on no known volume.
                if (!Environment.isExternalStorageRemovable(dir) || !Environment.MEDIA_MOUNTED
                        .equals(Environment.getExternalStorageState(dir))) {
                    continue;
                }
            } catch (IllegalArgumentException e) {
                continue;
            }
            // the app's folder is <root>/Android/data/<package>/files
            String path = dir.getAbsolutePath();
            int mark = path.indexOf(APP_DIR_MARK);
            // mark > 0 also covers a path that starts with the mark, which would give an empty
            // root.
            return mark > 0 ? path.substring(0, mark) : path;
        }
        return null;
    }
}
