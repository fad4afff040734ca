/*
 * Clears cached files and reports what was freed. clearCacheAndSummarize clears the recent list
 * through StoryLocalManager, deletes the plain files directly inside three cache directories, sums
 * their sizes and counts, and formats the totals into a localized message. The size helpers turn
 * byte counts into megabyte strings with two decimals.
 */
package com.melnodex.child.story.util;

import android.content.Context;

import com.melnodex.base.io.PathUtils;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.data.mgr.StoryLocalManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CacheCleaner {

    public static String clearCacheAndSummarize(Context context) {
        StoryLocalManager.getInstance().clearRecent();
        List<File> dirs = new ArrayList<File>();

        // 清理以下文件夹中的文件（不含子文件夹）
        dirs.add(new File(DataPathManager.getPath(3)));
        dirs.add(new File(DataPathManager.getPath(11)));
        // Listed separately because clearDirectory skips subdirectories, so HTTP_CACHE would
        // otherwise be left untouched.
        dirs.add(new File(PathUtils.join(DataPathManager.getPath(11), "HTTP_CACHE")));

        List<CacheStat>fileStatusList = new ArrayList<CacheStat>();

        for (File file : dirs) {
            fileStatusList.add(clearDirectory(file));
        }

        long totalBytes = 0;
        int fileCount = 0;
        for (CacheStat stat : fileStatusList) {
            totalBytes += stat.totalBytes;
            fileCount += stat.fileCount;
        }

        return String.format(
                context.getString(R.string.clear_file_space), fileCount,
                formatMegabytes(totalBytes));
    }

    private static CacheStat clearDirectory(File dir) {
        CacheStat stat = new CacheStat();
        if (dir == null) {
            return stat;
        }
        File[] files = dir.listFiles();
        // listFiles gives null for a missing path or a non-directory; the stat then stays at zero
        // bytes and zero files.
        if (files == null || files.length == 0) {
            return stat;
        }
        for (File file : files) {
            if (!file.isDirectory()) {
                // The size is counted before deletion, and the file is counted even if delete
                // fails.
                stat.totalBytes += file.length();
                stat.fileCount++;
                file.delete();
            }
        }
        return stat;
    }

    /**
     * Divides by 1024 × 1024, e.g. 1572864 bytes gives "1.50M" using the default locale's decimal
     * separator.
     */
    public static String formatMegabytes(long bytes) {
        return String.format(Locale.getDefault(), "%.2f",
                (bytes / (1024.0 * 1024.0))) + "M";
    }

    public static String formatSizeWithCount(long total, int select) {
        // 1.048576E08 is 100 × 1024 × 1024, so this yields select/100 of total in megabytes; e.g.
        // total 10485760 and select 50 give "5.00M / 10.00M".
        double totalSize = select * total / 1.048576E08;
        return String.format(Locale.getDefault(), "%.2f", totalSize) + "M / "
                + formatMegabytes(total);
    }

    static class CacheStat {
        public long totalBytes;
        public int fileCount;
    }
}
