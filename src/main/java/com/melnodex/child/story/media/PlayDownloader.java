/*
 * Downloads a chapter's audio into a local cache file, resuming from the bytes already on disk
 * with an HTTP Range request and reporting sizes and progress to a Handler. The constructor takes
 * the expected size from the bean and the cached size from the file. doDownload2 then reconciles
 * these with the server's response, streams the body in fixed-size chunks and trims the file to
 * what was written. startDownloadAsync runs it on its own thread with one retry, and stopDownload
 * ends the read loop through the shared downloading flag.
 */
package com.melnodex.child.story.media;

import android.os.Handler;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.core.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class PlayDownloader {
    private static final String TAG = "PlayDownloader";

    private boolean downloading;
    private String url;
    private final String filePath;
    private long totalLength;
    private long cachedLength;
    private Handler handler;
    private int chapterId;
    private CommonBean bean = null;
    /**
     * When true, a complete download marks the bean by setting its wordCount to 1.
     */
    private boolean cacheWhenDone = false;
    /**
     * Bytes now in the cache file, including the resumed prefix; used for progress messages and to
     * trim the file.
     */
    private long writtenBytes = 0;

    public PlayDownloader(String path, Handler handler, CommonBean bean,
                          boolean stopWhenDone) {
        Logger.v(TAG, "PlayDownloader()");
        this.url = bean.getUrl();
        this.filePath = path;
        // The bean's totalChapters field serves as the expected file size in bytes until the
        // server reports one.
        totalLength = bean.totalChapters;
        this.handler = handler;
        chapterId = bean.tableId;
        this.bean = bean;
        this.cacheWhenDone = stopWhenDone;

        File f = new File(path);
        if (f.exists()) {
            // An existing file's size becomes the resume point for the download.
            cachedLength = f.length();
        }
    }

    /**
     * Only fetches a redirect URL when the current one is empty. Returns true when the URL is
     * still empty afterwards, which tells the caller not to retry.
     */
    public boolean refreshUrlIfNeeded() {
        if (!StringUtils.isNotEmpty(url)) {
            if (bean != null) {
                AnalysisLogger.sendKeyValueLog("down_get_new_url", "download", "&rid=" + bean.tableId);
            }
            // need get new valid url.
            url = ServerApi.getRedirectUrl(url);
        }
        return !StringUtils.isNotEmpty(url);
    }

    public void startDownloadAsync() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // On failure, and only with a network connection, the download is tried once more
                // unless refreshUrlIfNeeded returns true.
                if (!doDownload2()) {
                    if (NetworkStateUtil.isConnected2()) {
                        if (PlayDownloader.this.refreshUrlIfNeeded()) {
                            return;
                        }
                        doDownload2();
                    }
                }
            }
        };
        thread.start();
    }

    public boolean doDownload2() {
        downloading = true;

        RandomAccessFile file = null;
        try {
            Logger.v(TAG, "doDownload()");

            // 从缓存的大小开始传送
            writtenBytes = cachedLength;
            // 134217729: total file size, 134217730: cached file size, 134217731: error
            if (totalLength == cachedLength && cachedLength > 0) {
                Logger.v(TAG, "该歌曲已经下完啦:" + totalLength);
                downloading = false;
                handler.sendMessage(handler.obtainMessage(
                        134217729, (int) totalLength, chapterId));
                handler.sendMessage(handler.obtainMessage(
                        134217730, (int) cachedLength, chapterId));
                if (cacheWhenDone) {
                    bean.wordCount = 1;
                }
                return true;
            } else if (cachedLength > 0) {
                // A partial cache is reported before connecting, so progress can be shown at once.
                handler.sendMessage(handler.obtainMessage(
                        134217729, (int) totalLength, chapterId));
                handler.sendMessage(handler.obtainMessage(
                        134217730, (int) cachedLength, chapterId));
            }
            // Without a connection a partial cache is left as is and the call reports failure.
            if (!NetworkStateUtil.isConnected2()) {
                return false;
            }

            HttpURLConnection conn = DataManager.getInstance().openConnection(url);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            // Resumes after the cached bytes; for example, 500000 cached bytes give
            // "bytes=500000-".
            if (cachedLength > 0) {
                String prop = "bytes=" + cachedLength + "-";
                conn.setRequestProperty("Range", prop);
            }

            int rspCode = conn.getResponseCode();
            if (!DataManager.getInstance().isSuccessResponse(rspCode)) {
                conn.disconnect();
                // On a non-success status the request is opened again directly without the Range
                // header, so the cached length is reset and the file is written from the start.
                conn = (HttpURLConnection) (new URL(url)).openConnection();
                cachedLength = 0;
            } else if (rspCode == HttpURLConnection.HTTP_OK) {
                // A server that ignores the Range sends the whole file, so it is written from the
                // start.
                cachedLength = 0;
            }

            // The content length covers only the requested range, so the cached part is added
            // back: 1500000 more bytes after 500000 cached make 2000000. A value of -1 means the
            // server sent no length, and the old total is kept.
            int length = conn.getContentLength();
            if (length != -1) {
                length += cachedLength;
            }
            if (length != totalLength && length != -1) {
                if (totalLength == 0) {
                    totalLength = length;
                } else if (length > 32000) {
                    // only take over a changed length above 32000 bytes
                    totalLength = length;
                }
            }
            handler.sendMessage(handler.obtainMessage(134217729,
                    (int) totalLength, chapterId));
            handler.sendMessage(handler.obtainMessage(134217730,
                    (int) cachedLength, chapterId));

            // cache already holds the whole file
            if (totalLength == cachedLength && cachedLength > 0) {
                conn.disconnect();
                downloading = false;
                if (cacheWhenDone) {
                    bean.wordCount = 1;
                }
                return true;
            }

            File cacheFile = new File(filePath);
            // Mode "rwd" writes content straight through to storage, so an interrupted download
            // leaves what was written on disk.
            file = new RandomAccessFile(cacheFile, "rwd");

            // Seeking to cachedLength appends after the kept prefix; after a reset to 0 the file
            // is overwritten from the start.
            if (cachedLength > 0) {
                file.seek(cachedLength);
            } else {
                file.seek(0);
            }

            writtenBytes = cachedLength;

            InputStream input = conn.getInputStream();
            byte[] b = new byte[AppConstants.PLAY_BUFFER_LEN];
            int totalBytesToRead = 0;

            // Gathers reads in b and writes only full buffers; the loop ends when read returns -1
            // or stopDownload clears the flag.
            while (downloading && cachedLength < totalLength) {
                int bytesRead = input.read(b, totalBytesToRead,
                        AppConstants.PLAY_BUFFER_LEN - totalBytesToRead);
                if (bytesRead != -1) {
                    totalBytesToRead += bytesRead;
                } else {
                    downloading = false;
                }

                // A short read, including the last one before end of stream, skips the write, so
                // the partial chunk is topped up later or written after the loop.
                if (totalBytesToRead < AppConstants.PLAY_BUFFER_LEN) {
                    continue;
                }

                // Before we do file write op, always check if cache file
                // exists.
                File testFile = new File(filePath);
                // If the cache file was deleted meanwhile, an error message is sent and the loop
                // stops without writing.
                if (!testFile.exists()) {
                    handler.sendMessage(handler.obtainMessage(
                            134217731, "cacheFileRemoved"));
                    downloading = false;
                    continue;
                }

                file.write(b, 0, totalBytesToRead);
                writtenBytes += totalBytesToRead;

                handler.sendMessage(handler.obtainMessage(
                        134217730,
                        (int) writtenBytes, chapterId));

                totalBytesToRead = 0;
            }

            // Writes the last partial chunk left in b when the stream ended or the download was
            // stopped.
            if (totalBytesToRead != 0) {
                // Before we do file write op, always check if cache file
                // exists.
                File testFile = new File(filePath);
                if (!testFile.exists()) {
                    handler.sendMessage(handler.obtainMessage(
                            134217731, "cacheFileRemoved"));
                } else {
                    file.write(b, 0, totalBytesToRead);
                    writtenBytes += totalBytesToRead;
                }
            }
            Logger.v(TAG, "停止下载");
            input.close();
            // Truncating to writtenBytes drops any stale tail left by an older, longer cache file.
            file.setLength(writtenBytes);
            file.close();
            conn.disconnect();

            // Only a download that reached the expected total marks the bean as complete.
            if ((writtenBytes == totalLength) && cacheWhenDone) {
                bean.wordCount = 1;
            }

            handler.sendMessage(handler.obtainMessage(
                    134217730, (int) writtenBytes,
                    chapterId));

        } catch (Exception e) {
            try {
                if (file != null) {
                    // On any failure the file is still trimmed to what was written, so a later
                    // resume starts from that size.
                    file.setLength(writtenBytes);
                    file.close();
                }
            } catch (Exception e1) {
                e.printStackTrace();
            }

            handler.sendMessage(handler.obtainMessage(134217731, e));
            e.printStackTrace();
            // Returning false lets startDownloadAsync retry once.
            return false;
        }

        return true;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void stopDownload() {
        // Only clears the flag; the read loop sees it after its current read returns.
        downloading = false;
    }
}
