/*
 * Builds object keys, storage paths and URLs for user-uploaded files, and uploads a local file to
 * that URL with an HTTP PUT. putObjectAsync queues a BcsUploadTask on the thread pool with a
 * main-looper Handler. The task calls putObject, which resolves the target through
 * getFullObjectUrl, buildObjectPath and buildHashedPath; on success the callback receives that
 * same full URL. Each file type picks a top-level folder, and a two-character prefix taken from
 * the key's hash spreads keys across subfolders.
 */
package com.melnodex.child.story.util;

import android.os.Handler;
import android.os.Looper;

import com.melnodex.base.io.FileUtils;
import com.melnodex.base.io.IoUtils;
import com.melnodex.base.log.Logger;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.core.thread.ThreadPool;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * http util.
 */
public class BcsUploadUtil {
    /**
     * File categories; each maps to its own folder in buildObjectPath and chooses the bucket
     * segment in getFullObjectUrl.
     */
    public enum BcsFileType {
        userHead,
        userBkg,
        worksCover,
        albumCover,
        audio,
        videoCover
    }

    /**
     * Results of putObjectAsync arrive here on the main thread: onSuccess with the full object
     * URL, or onFailure with code "-1" and message "error".
     */
    public interface UploadCallback {
        public void onSuccess(String url);
        public void onFailure(String errorCode, String errorMessage);
    }


    private static final String TAG = "BcsUtils";

    public static final String RecordDir = "/record-ring/";
    public static final String EditDir = "/edit-ring/";
    public static final String BucketRing = "/melnodex-ring-user-upload";

    private static String baseHost = "http://bj.bcebos.com";

    /**
     * Only the three cover types get a key: the path from DataPathManager.getPath(18), then
     * "user_", the uid, "_", a 14-digit yyyyMMddHHmmss timestamp, "." and the given extension;
     * e.g. uid 42 and post "jpg" give prefix + "user_42_<timestamp>.jpg".
     */
    public static String buildObjectKey(BcsFileType type, String post) {
        if (type == BcsFileType.videoCover
                || type == BcsFileType.worksCover
                || type == BcsFileType.albumCover) {
            String strDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());

            DuoUser user = UserManager.getInstance().getCurrentUser();
            // With no current user the uid stays 0. Two calls for the same user within one second
            // produce the same key.
            long uid = 0L;
            if (user != null) {
                uid = user.getUid();
            }

            return DataPathManager.getPath(18) + "user_" + uid
                    + "_" + strDate
                    + "." + post;
        }
        // userHead, userBkg and audio get an empty string here, so callers of those types get no
        // usable key from this method.
        return "";
    }


    /**
     * Prefixes the hashed key with a folder chosen by type; e.g. userHead and key "a.jpg" whose
     * hash ends in "3f" give "user_avatar/3f/a.jpg".
     */
    public static String buildObjectPath(String key, BcsFileType type) {
        switch (type) {
            case userBkg:
                return "user_bkg/" + buildHashedPath(key);
            case userHead:
                return "user_avatar/" + buildHashedPath(key);
            case worksCover:
                return "audio_cover/" + buildHashedPath(key);
            case videoCover:
                return "video_cover/" + buildHashedPath(key);
            case albumCover:
                return "album_cover/" + buildHashedPath(key);
            case audio:
                return "user_audio/" + buildHashedPath(key);
        }
        // All six enum values return inside the switch. A null type throws NullPointerException at
        // the switch before reaching this line.
        return null;
    }

    public static String getObjectUrl(String key, BcsFileType type) {
        String url = "http://";
        url += AppConfig.SERVER_CONF.getBcsCdn();
        if (type == BcsFileType.audio) {
            return url;
        }
        url += "/duoduoerge/";
        return url + key;
    }

    public static String getFullObjectUrl(String key, BcsFileType type) {
        String url = "http://";
        url += AppConfig.SERVER_CONF.getBcsDomain();

        switch (type) {
            case userBkg:
            case userHead:
            case worksCover:
            case videoCover:
            case albumCover:
                url += "/duoduoerge/";
                break;
            case audio:
                url += "/erge-audio-src/";
                break;
        }

        url += buildObjectPath(key, type);
        return url;
    }

    private static String buildHashedPath(String key) {
        String path = null;

        try {
            path = FileUtils.hash(key);
            // Keeps the last two characters of the hash as a shard folder. A hash shorter than two
            // characters makes substring throw and falls to the catch.
            path = path.substring(path.length() - 2);
            return path + "/" + key;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null hash, puts the key under the fixed folder "00".
            return "00/" + key;
        }
    }

    public static void putObjectAsync(String filePath, String objectKey, BcsFileType fileType, UploadCallback callback) {
        // The Handler is bound to the main looper, so the callback runs on the UI thread whichever
        // thread calls this.
        Handler handler = new Handler(Looper.getMainLooper());
        ThreadPool.execute(ThreadPool.TaskType.IMMEDIATELY, new BcsUploadTask(filePath, objectKey, fileType, handler, callback));
    }

    /**
     * Blocking upload that returns true only for HTTP 200. A missing file, any other status or any
     * exception returns false; exceptions are logged, not rethrown.
     */
    public static boolean putObject(String filePath, String objectKey, BcsFileType fileType) {

        Logger.log(TAG, "putObject in");
        try {
            URL url = new URL(getFullObjectUrl(objectKey, fileType));
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            urlc.setDoOutput(true);
            urlc.setDoInput(true);
            urlc.setConnectTimeout(30 * 1000);
            urlc.setReadTimeout(30 * 1000);
            urlc.setUseCaches(false);
            urlc.setRequestMethod("PUT"); // 设置请求方法为put

            byte[] inputByts = null;

            File file = new File(filePath);
            // The file is checked before any output stream is opened, so a missing file sends no
            // request.
            if (!file.exists()) {
                return false;// 文件不存在返回

            }
            // Content-length comes from the file size, and IoUtils.readBytes then loads the whole
            // file into memory in one array.
            urlc.setRequestProperty("Content-length", "" + file.length());
            urlc.setRequestProperty("Accept", "*/*");
            urlc.setRequestProperty("Content-Type", "binary/octet-stream");
            urlc.setRequestProperty("Connection", "Keep-Alive");
            urlc.setRequestProperty("Charset", "UTF-8");
            Logger.log(TAG, "output before");
            BufferedOutputStream bos = new BufferedOutputStream(urlc.getOutputStream());
            // 添加过后 在发请求
            inputByts = IoUtils.readBytes(file);
            bos.write(inputByts);
            // 刷新流,并关闭输出流
            bos.flush();
            bos.close();
            Logger.log(TAG, "output flush");

            // getResponseCode completes the request and waits for the status, bounded by the
            // 30-second timeouts set above.
            int responseCode = urlc.getResponseCode();

            Logger.log(TAG, "responseCode-----" + responseCode);
            if (HttpURLConnection.HTTP_OK == responseCode) {
                // Get response stream
                ByteArrayOutputStream bStream = new ByteArrayOutputStream();
                // The response body is read only for logging; its content does not affect the
                // return value.
                byte[] data = new byte[1024];
                int len;
                while ((len = urlc.getInputStream().read(data, 0, data.length)) != -1) {
                    bStream.write(data, 0, len);
                }
                data = bStream.toByteArray();
                String result = new String(data, "UTF-8");
                Logger.log(TAG, "responseBody------------\r\n" + result);
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG, "bcs upload exception");
        }
        // Reached for non-200 responses and after exceptions.
        Logger.log("cm httppostcore return:", "");
        return false;
    }

}
