/*
 * Finds a local copy of a bean's video file. The cached lookup searches the path 3 folder for .mp4
 * files named with the bean's file key and "-", then checks the path 13 folder for a file named by
 * the video cache's generator from the bean's URL. The downloaded lookup searches the path 2
 * folder for the same name pattern. hasVideo tries the downloaded lookup first and then the cached
 * one.
 */
package com.melnodex.child.story.ui.fragment;

import com.melnodex.base.io.FileUtils;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.thirdparty.vidoecache.VideoCacheHelper;
import com.melnodex.child.story.util.DownloadFileUtils;

import java.io.File;

public class CachedVideoFinder {

    public static File findCachedVideo(CommonBean bean) {
        try {
            if (!NetworkStateUtil.isConnected2()) {
                File[] files = FileUtils.findFiles(DataPathManager.getPath(3), DownloadFileUtils.getFileKey(bean) + "-.*.mp4", null);
                if (files != null && files.length > 0) {
                    // When several files match, only the first one returned by the search is used.
                    File f = files[0];
                    if (f.exists()) {
                        return f;
                    }
                }
            }
            File[] files = FileUtils.findFiles(DataPathManager.getPath(3), DownloadFileUtils.getFileKey(bean) + "-.*.mp4", null);
            if (files != null && files.length > 0) {
                File f = files[0];
                if (f.exists()) {
                    return f;
                }
            }
        } catch (Exception e) {
        }

        {
            // This check sits outside the try block, so an exception from the name generator or
            // from getUrl reaches the caller.
            File file = new File(DataPathManager.getPath(13)
                    + VideoCacheHelper.sFileNameGenerator.generate(bean.getUrl()));
            if (file.exists()) {
                return file;
            }
        }

        return null;
    }


    public static File findDownloadedVideo(CommonBean bean) {
        try {
            File[] files = FileUtils.findFiles(DataPathManager.getPath(2), DownloadFileUtils.getFileKey(bean) + "-.*.mp4", null);
            if (files != null && files.length > 0) {
                // Matches are tried in order, and the first existing one is returned.
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    // A name ending in "-0-4.mp4" is skipped even when it exists, and the loop
                    // moves on to the next match.
                    if (f.exists() && !f.getName().endsWith("-0-4.mp4")) {
                        return f;
                    }
                }
            }
        } catch (Exception e) {
        }

        return null;
    }

    // 是否有已经下载的视频
    public static boolean hasVideo(CommonBean bean) {
        // The downloaded check runs first, so the cached lookup only runs when no downloaded file
        // is found.
        return null != findDownloadedVideo(bean) || null != findCachedVideo(bean);
    }
}
