/*
 * Derives file keys and download paths for a CommonBean and checks whether a finished download is
 * on disk. getDownloadPath joins the directory from DataPathManager.getPath(13), the key from
 * getFileKey and a suffix chosen by AppEnvironment.isProduction(); getDownloadSuffix returns that
 * same suffix alone, so the two must change together. isDownloaded builds its paths from tableId
 * and totalChapters directly, not through getFileKey.
 */
package com.melnodex.child.story.util;

import android.text.TextUtils;

import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.download.DownloadPaths;

import java.io.File;

/**
 * 下载文件的通用处理工具类
 */
public class DownloadFileUtils {
    public static String getFileKey(CommonBean bean){
        // A null bean gives an empty key, so getDownloadPath(null) still yields the directory plus
        // the suffix.
        if (bean == null) {
            return  "";
        }
        // 优先使用bean的id值
        String fileKey = bean.tableId + "";
        if (TextUtils.isEmpty(fileKey)) {
            // 通过文件url获取文件名
            fileKey = getFileNameFromUrl(bean.getUrl());
        }
        return fileKey;
    }

    /**
     * 通过url获取文件名
     */
    public static String getFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String fileKey = "";
        try {
            int end = url.lastIndexOf('.');
            int begin = url.lastIndexOf('/');
            // For "media/song.mp3" the '/' precedes the last '.', giving "song"; for "v1.2/file"
            // the last '.' comes before the last '/', so the result stays empty.
            if (begin != -1 && end > begin) {
                fileKey = url.substring(begin + 1, end);
            }
        } catch (Exception e) {
        }
        return fileKey;
    }

    public static String getDownloadPath(CommonBean bean) {
        return AppEnvironment.isProduction() ? DataPathManager.getPath(13) + DownloadFileUtils.getFileKey(bean) + "-0.mp4.download" :
                DataPathManager.getPath(13) + DownloadFileUtils.getFileKey(bean) + "-0.cat";
    }

    /**
     * 判断是否已经有下载完成的文件
     * @param bean
     * @return
     */
    public static boolean isDownloaded(CommonBean bean) {
        // 先检查id-sid的下载文件
        File file = new File(DownloadPaths.getDownloadFilePath(bean.tableId + "-" + bean.totalChapters, "mp4"));
        // Each candidate counts only above 1024 bytes; the three are tried in order and the first
        // match wins. The bean must not be null here.
        if(file.exists() && file.length() > 1024) {
            return true;
        }
        // 再检查id-0的下载文件
        file = new File(DownloadPaths.getDownloadFilePath(bean.tableId + "-" + 0, "mp4"));
        if(file.exists() && file.length() > 1024) {
            return true;
        }
        // 最后检查数据目录下的id-sid.mp4
        file = new File(DataPathManager.getPath(13) +bean.tableId + "-" + bean.totalChapters + ".mp4");
        if(file.exists() && file.length() > 1024){
            return true;
        }

        return false;
    }

    public static String getDownloadSuffix(){
        return AppEnvironment.isProduction()?".mp4.download":".cat";
    }
}
