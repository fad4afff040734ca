/*
 * Downloads one URL into a local file on its own thread and resumes from whatever the file already
 * holds. The constructor takes the existing file length as the starting offset. startDownload runs
 * the transfer once, and callers poll getDownloadedBytes, isComplete, isRunning and hasFailed
 * while it works. cancel only sets a flag, which the loop checks between 1 KB reads, so a transfer
 * stops after the current read rather than at once.
 */
package com.melnodex.child.story.mvcache.proxy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CacheDownloadThread extends Thread {
    private String url;
    private String filePath;
    private boolean cancelled;
    private boolean downloading;
    private boolean failed;
    private boolean started;
    /**
     * Starts at the existing file length, so a partial file from an earlier run is continued
     * instead of refetched.
     */
    private long downloadedBytes;
    /**
     * The number of bytes wanted. The loop stops once this count is reached, even if the server
     * has more to send.
     */
    private int targetBytes;

    public CacheDownloadThread(String stringUrl, String fileName, int bytes) {
        url = stringUrl;
        filePath = fileName;
        File file = new File(filePath);
        downloadedBytes = file.exists() ? file.length() : 0;
        targetBytes = bytes;
        cancelled = false;
        downloading = false;
        started = false;
        failed = false;
    }

    private void download() {
        if (isComplete()) {
            return;
        }
        if (cancelled) {
            return;
        }

        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // On resume the request asks only for the remaining bytes; if the server ignores the
            // range and sends from byte 0, the file is rewritten from the start.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setInstanceFollowRedirects(true);
            if (downloadedBytes > 0) {
                connection.setRequestProperty("Range", "bytes=" + downloadedBytes + "-");
            }

            InputStream input = connection.getInputStream();
            inputStream = input;
            // A status other than 206 means the body starts at byte 0, so the offset is reset and
            // the file is opened for overwrite instead of append.
            if (downloadedBytes > 0 && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                downloadedBytes = 0;
            }
            if (downloadedBytes == 0) {
                fileOutputStream = new FileOutputStream(filePath);
            } else {
                fileOutputStream = new FileOutputStream(filePath, true);
            }

            byte[] buffer = new byte[1024];
            int bytesRead = 0;

            // A cancel that arrives while connecting stops here. If the file was just truncated,
            // the finally block removes it as empty.
            if (cancelled) {
                return;
            }
            // A whole buffer is written even when it passes the target, so downloadedBytes can end
            // up as much as 1023 bytes above targetBytes.
            while (!cancelled && downloadedBytes < targetBytes) {
                bytesRead = input.read(buffer);
                if (bytesRead == -1) {
                    break;
                }
                fileOutputStream.write(buffer, 0, bytesRead);
                downloadedBytes += bytesRead;
            }
        } catch (Exception e) {
            // Connection or transfer error
            failed = true;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            downloading = false;
            File file = new File(filePath);
            // An empty file is removed, so a later constructor starts again from offset 0 rather
            // than from a zero-length partial file.
            if (file.exists() && file.length() == 0) {
                file.delete();
            }
        }
    }

    public void startDownload() {
        // The flag stops a second start() call, which Thread would reject with an exception.
        if (!started) {
            start();
            started = true;
        }
    }

    @Override 
    public void run() {
        downloading = true;
        download();
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public boolean isComplete() {
        // Zero bytes never counts as complete, even when targetBytes is 0. A download with 0 bytes
        // therefore still connects, writes nothing, and deletes the empty file.
        return downloadedBytes != 0 && downloadedBytes >= targetBytes;
    }

    public boolean isRunning() {
        // This is false both before run begins and after the download finishes, so it cannot tell
        // a thread that has not started from one that is done.
        return downloading;
    }

    public boolean hasFailed() {
        return failed;
    }

    public void cancel() {
        cancelled = true;
    }
}
