package com.melnodex.base.utils;

import android.content.Context;

import com.melnodex.child.story.data.mgr.DataPathManager;

import java.io.File;

/**
 * The state of the storage the program keeps its files on: whether it can be written, and how
 * many MB are still free. Both are asked of the program's data folder of the type given to init
 * (a DataPathManager type; the root folder until then).
 */
public final class SdCardUtils {
    private static final long MB = 1024L * 1024L;
    /**
     * Used until init runs, so early checks look at the root folder.
     */
    private static int dirType = DataPathManager.ROOT;

    private SdCardUtils() {
    }

    public static void init(Context context, int dataDirType) {
        dirType = dataDirType;
    }

    /** True when the data folder is there and can be written, i.e. its storage is mounted. */
    public static boolean isMounted() {
        File dir = dataDir();
        return dir != null && dir.isDirectory() && dir.canWrite();
    }

    public static boolean isAvailable() {
        return isMounted();
    }

    /** Free MB on the storage of the data folder; 0 when it can't be read. */
    public static long getFreeSpaceMb() {
        File dir = dataDir();
        // a folder not made yet is measured on the nearest one that exists
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        // Whole MB, rounded down: 1,610,612,736 free bytes give 1536, and anything under 1,048,576
        // bytes gives 0.
        return dir == null ? 0 : dir.getUsableSpace() / MB;
    }

    private static File dataDir() {
        try {
            return new File(DataPathManager.getPath(dirType));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static long getFreeSpace() {
        return getFreeSpaceMb();
    }

    public static long getAvailableSize() {
        return getFreeSpaceMb();
    }
}
