/*
 * Keeps, under each preference key, a comma-separated list of cache file names, and deletes those
 * files from the HTTP_CACHE folder on request. appendRecord adds a name once; deleteRecordedFiles
 * removes each listed file and then the preference entry.
 */
package com.melnodex.child.story.util;

import android.text.TextUtils;

import com.melnodex.base.io.FileUtils;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.data.mgr.DataPathManager;

import java.io.File;

public class CacheRecordUtil {

    protected static void deleteRecordedFiles(String key) {
        String falshFile = PrefUtils.getString(key);
        if (TextUtils.isEmpty(falshFile))
            return;
        String[] files = falshFile.split(",");
        if (files == null || files.length == 0)
            return;
        for (int i = 0; i < files.length; i++) {
            if (!TextUtils.isEmpty(files[i])) {
                String path = DataPathManager.getPath(11);
                // No separator is inserted before "HTTP_CACHE", so this relies on getPath(11)
                // ending with one.
                FileUtils.delete(new StringBuilder(path).append("HTTP_CACHE").append(File.separator).append(
                        files[i]).toString());
            }
        }
        PrefUtils.remove(key);
    }

    protected static void appendRecord(String key, String caceNmae) {
        String newFile = caceNmae + ",";
        String falshFile = PrefUtils.getString(key);
        if (TextUtils.isEmpty(falshFile)) {
            PrefUtils.putString(key, newFile);
        } else if (falshFile.contains(caceNmae) == false) {
            PrefUtils.putString(key, falshFile + newFile);
        }
    }

}
