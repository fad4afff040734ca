/*
 * Runs one HTTP download into a ".temp" file and resumes from the bytes already on disk when it
 * can. start() first returns completion at once if the save file already exists with a non-zero
 * size; otherwise it clears idle and runs DownloadRunnable on a new thread, which goes through
 * checkParams, openFile, openConnection and a read/write loop. The idle flag is shared state: the
 * loop stops when pause, pauseByUser, stop or setState sets it. State, progress, file length and
 * errors reach the Handler as Messages whose what is a DownloadMessageType ordinal and whose obj
 * is a copy of info. onError retries failed attempts by re-running the runnable on the same
 * thread, up to 3 times in a row and 10 times in total.
 */
package com.melnodex.child.story.download;

import android.os.Handler;
import android.os.Message;

import com.melnodex.child.story.data.Callbacks.ResultCallback;

import com.melnodex.base.io.FileUtils;
import com.melnodex.base.io.IoUtils;
import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.SdCardUtils;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.util.ActionThrottle;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.core.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个类真正执行了下载。
 * 调用start即在新线程中开始下载，
 * pause/stop 使 idle 为 true, 下载循环随即返回。
 * 下载过程：用一个循环，读取网络数据，写入文件。
 */
public class DownloadTask {

    private static final String TAG = "DownloadTask";



    /**
     * The live record that the download thread changes while it works; it is built once in the
     * constructor from the bean.
     */
    private DownloadTaskInfo info;// 正在下载

    /**
     * The latest copy of info attached to an outgoing Message, so the receiver reads values fixed
     * at the time of sending.
     */
    private DownloadTaskInfo infoSnapshot;// 下载结果

    /**
     * The loop writes to the file only when this many bytes have built up or the stream ends.
     */
    private int bufferSize;
    /**
     * This flag is also the stop signal: the read loop checks it on each pass and exits once it is
     * true.
     */
    private boolean idle = true;// = true说明下载未在进行，false表示正在下载
    /**
     * Reset to 0 by start and each time a full chunk is written, so only failures in a row count
     * against the limit of 3.
     */
    private int retryCount = 0;// 当前重试
    /**
     * Cleared only in start, so it caps all retries within one start() at 10.
     */
    private int totalRetryCount = 0; //所有重试加起来

    /**
     * Set by pause(); setState then turns a repeated PAUSE into WAITING and clears the flag.
     */
    private boolean paused = false;// true表示暂停

    /**
     * Nothing here reassigns this, so onCompleted always runs the temp-to-save rename.
     */
    private DownloadFlags flags = DownloadFlags.Download;

    private ResultCallback<DownloadTaskInfo> callback = null;
    private Handler handler;

    /**
     * One instance serves both the thread made in start and the synchronous re-runs made by retry.
     */
    private Runnable runnable = new DownloadRunnable();

    private class DownloadRunnable implements Runnable {

        @Override
        public void run() {
            // NETWORK_UNAVAILABLE is one of the errors onError does not retry, so being offline
            // fails the task at once.
            if (!NetworkStateUtil.isConnectedCached()) {
                onError(DownloadError.NETWORK_UNAVAILABLE);
                return;
            }

            if (SdCardUtils.getAvailableSize() < 10) {
                onError(DownloadError.NOT_ENOUGH_SPACE);
                return;
            }

            if (info == null) {
                onError(DownloadError.PARAM_ERROR);
                return;
            }
            // Resumes from the length of the temp file, so the later Range request starts after
            // the bytes already saved.
            if (info.downloadedSize == 0) {
                info.downloadedSize = FileUtils.getFileSize(info.getTempPath());
            }
            // DOWNLODING is the only state for which setState leaves idle alone, so the loop can
            // run after this.
            setState(DownloadState.DOWNLODING);

            download(info.getUrl(), info.getTempPath());
        }
    }

	/*
     * 构造函数
	 */

    public DownloadTask(CommonBean bean, Handler _handler, ResultCallback<DownloadTaskInfo> _callback) {
        handler = _handler;
        info = new DownloadTaskInfo(bean);
        callback = _callback;
        // 64 * 1024 = 65536 bytes per file write.
        bufferSize = 64 * 1024;
    }

    /*
     * 下载完成了
     */
    private void onCompleted() {
        // Called from setState before it stores COMPELETED, so the values below are in place by
        // the time the STATE_CHANGED message is sent.
        info.downloadedSize = info.totalSize;
        info.setProgress(100);
        info.state = DownloadState.COMPELETED;

        if (flags.contains(DownloadFlags.Download)) { // 不是"已缓存"的任务，下载完成后，原始的temp改名为最终文件
            if (FileUtils.exists(info.getTempPath())) {
                FileUtils.moveFile(info.getTempPath(), info.getSavePath(), true);
            }
        }

        // Progress is 100 here, so reportProgress sends the report even if the 200 ms throttle
        // would block it.
        reportProgress((int) info.totalSize);
        if (callback != null) {
            callback.onResult(info.copy(), null);
        }
    }

    /*
     * 检查参数
     */
    private boolean checkParams(String url, String cacheFilePath) {
        // PARAM_ERROR is never retried, so an empty URL or path fails the task straight away.
        if (StringUtils.isEmpty(url)) {
            info.exception = new Exception("Url is null");
            onError(DownloadError.PARAM_ERROR);
            return false;
        }

        if (StringUtils.isEmpty(cacheFilePath)) {
            info.exception = new Exception("cacheFilePath is null");
            onError(DownloadError.PARAM_ERROR);
            return false;
        }
        return true;
    }

    /*
    *
	 * 实际下载过程 1. 检查参数；2. 打开缓存文件；3. 打开http连接 4. 读取数据，并存储文件；
     */
    private void download(String downloadUrl, String cacheFilePath) {
        Logger.info(TAG, "进入下载函数: " + downloadUrl);

        if (!checkParams(downloadUrl, cacheFilePath)) {
            return;
        }
        /*/
         * 打开本地文件
		 */
        RandomAccessFile file = openFile(cacheFilePath);
        // A null return also covers a file that is already complete, in which case
        // setState(COMPELETED) has already been called.
        if (file == null) {
            return;
        }
        // openFile may have reset downloadedSize to 0, so this reads the value after that reset.
        long downloadLength = info.downloadedSize;
        // A null return is not always a failure: it can mean Content-Length matched a file already
        // on disk, which is reported as completed.
        HttpURLConnection urlConnection = openConnection(downloadUrl, downloadLength);
        if (urlConnection == null) {
            IoUtils.closeQuietly(file);
            return;
        }

		/*
         * 获取网络流
		 */
        InputStream instream = null;
        try {
            instream = urlConnection.getInputStream();
        } catch (IOException e) {
            urlConnection.disconnect();
            IoUtils.closeQuietly(file);
            reportError(DownloadError.GET_NETSTREAM_ERROR, e);
            onError(DownloadError.GET_NETSTREAM_ERROR);
            return;
        }

        Logger.verbose(TAG, "start download file.");
        try {
            // 服务器未按范围返回时，从头写入
            if (downloadLength > 0 && urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                downloadLength = 0;
                file.setLength(0);
                file.seek(0);
            }
            /*
             * 正式开始下载
			 */
            int readCount = 0;
            byte buffer[] = new byte[bufferSize];
            int toReadSize = 0;
            int bytesRead = 0;
            do {
                // Live network check on every pass, so dropping offline mid-download fails without
                // a retry.
                if (!NetworkStateUtil.isConnected2()) {
                    info.exception = new Exception("无网络连接");
                    onError(DownloadError.NETWORK_UNAVAILABLE);
                    break;
                }
                // A stop() has already set DELET, so only other wake-ups are reported as PAUSE;
                // DELET is not overwritten.
                if (idle) {
                    if (info.state != DownloadState.DELET) {
                        setState(DownloadState.PAUSE);
                    }
                    break;
                }
                // Each read fills the rest of the buffer, so several short reads can build up into
                // one write.
                toReadSize = bufferSize - readCount;
                bytesRead = instream.read(buffer, readCount, toReadSize);
                readCount += (bytesRead == -1) ? 0 : bytesRead;
                // 缓冲区满或读到流末尾时写入文件
                if (readCount >= bufferSize || (bytesRead == -1 && readCount > 0)) {
                    retryCount = 0;
                    file.write(buffer, 0, readCount);
                    downloadLength += readCount;
                    // Stops once the known total is reached and skips this progress report;
                    // completion is then reported through setState.
                    if (info.totalSize > 0 && downloadLength >= info.totalSize) {
                        break;
                    }
                    reportProgress((int) downloadLength);
                    readCount = 0;
                }
            } while (bytesRead != -1);
            Logger.verbose(TAG, "download task over.");
            // With a known size, completion means reaching totalSize. With an unknown size
            // (Content-Length of -1), it means reaching the end of the stream. A loop that broke
            // for pause or no network sets neither state here.
            if (info.totalSize > 0 ? downloadLength >= info.totalSize : bytesRead == -1) {
                setState(DownloadState.COMPELETED);
            }
            idle = true;
            return;
        } catch (IOException e) {
            DownloadError error = DownloadError.DOWNLOAD_IO_ERROR;
            reportError(error, e);
            onError(error);
            return;
        } catch (Exception e) {
            onError(DownloadError.DOWNLOAD_WEB_ERROR);
            return;
        } finally {
            IoUtils.closeQuietly(instream);
            urlConnection.disconnect();
            IoUtils.closeQuietly(file);
        }
    }

    /*
     * 打开 http连接
     */

    private HttpURLConnection openConnection(String uri, long downloadLength) {
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) new URL(uri).openConnection();
        } catch (IOException e) {
            onError(DownloadError.OPEN_CONNECTION_ERROR);
            return null;
        }

        // Connect and read timeouts are each 10 seconds; a read timeout appears as an IOException
        // in the loop and leads to a retry.
        httpURLConnection.setConnectTimeout(10 * 1000);
        httpURLConnection.setReadTimeout(10 * 1000);
        // Asking for an uncompressed body keeps Content-Length and the bytes written to disk in
        // the same units.
        httpURLConnection.setRequestProperty("Accept-Encoding", "identity");
        try {
            httpURLConnection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            onError(DownloadError.PROTOCOL_ERROR);
            httpURLConnection.disconnect();
            return null;
        }
        // totalSize is 0 or less after openFile has reset it, or on a first attempt. In that case
        // no Range header is set and the body is read from byte 0, which matches the seek(0) in
        // openFile.
        if (info.totalSize <= 0) {
            // Reading the content length connects the request; the result is -1 when the server
            // gives no length.
            info.totalSize = httpURLConnection.getContentLength();
            Logger.info(TAG, "文件总大小：" + info.totalSize);
            reportFileLength((int) info.totalSize);

            boolean isTempZipOK = false, isZipOK = false;
            // If either the temp file or the final file already has the reported length, no body
            // is read: the task is marked completed and null is returned.
            if (info.totalSize > 0) {// 计算文件是否已经下载完成,如果已经完成那么就重用
                isTempZipOK = (info.totalSize == FileUtils.getFileSize(info.getTempPath()));
                isZipOK = (info.totalSize == FileUtils.getFileSize(info.getSavePath()));
                if (isZipOK || isTempZipOK) {
                    setState(DownloadState.COMPELETED);
                    httpURLConnection.disconnect();
                    return null;
                }
            }
        } else {
            // For example, with 1000 of 5000 bytes saved this sends "bytes=1000-5000"; a plain 200
            // reply is handled in download.
            httpURLConnection.setRequestProperty("Range", "bytes=" + downloadLength + "-" + info.totalSize);
        }
        return httpURLConnection;
    }

    /*
     * 打开本地缓存文件，并移动到已下载的位置。
     * 已经下载完成时返回null
     */
    private RandomAccessFile openFile(String cacheFilePath) {

        RandomAccessFile tempLocalFile = null;
        try {
            // The smaller of the recorded and on-disk sizes sets the resume point; for example,
            // 3000 recorded and 2000 on disk resumes at 2000.
            long fileSize = Math.min(info.downloadedSize, FileUtils.getFileSize(cacheFilePath));
            // The nonzero check stops an empty file with an unknown size of 0 from being treated
            // as complete.
            if (fileSize == info.totalSize && fileSize != 0) { // 最终结局是已经下载过的
                info.downloadedSize = info.totalSize;
                setState(DownloadState.COMPELETED);
                return null; // 直接返回
            }

            // In "rwd" mode each write of file content is synced to the storage device.
            tempLocalFile = new RandomAccessFile(new File(cacheFilePath), "rwd");
            // The download restarts from zero when the file is longer than the known total or the
            // total is unknown. Resetting totalSize to 0 makes openConnection read Content-Length
            // again and send no Range.
            if ((fileSize > info.totalSize && info.totalSize > 0) || info.totalSize <= 0) {
                info.downloadedSize = 0;
                info.totalSize = 0;
                tempLocalFile.seek(0);
            } else {
                tempLocalFile.seek(fileSize);
            }
        } catch (FileNotFoundException e) {
            Logger.error(TAG, e);
            DownloadError error = DownloadError.FILE_NOT_FOUND;
            reportError(error, e);
            onError(error);
        } catch (IOException e) {
            e.printStackTrace();
            IoUtils.closeQuietly(tempLocalFile);
            onError(DownloadError.FILE_IO_ERROR);
        }
        return tempLocalFile;
    }

    /**
     * Skipped while paused. Otherwise the percentage is the integer part of a floating-point
     * ratio, for example 1500 of 6000 gives 25, capped at 100, and messages are limited to one per
     * 200 ms except at 100.
     */
    private void reportProgress(int downloadLength) {
        if (info.state == DownloadState.PAUSE) {
            return;
        }
        info.downloadedSize = downloadLength;
        if (info.totalSize != 0) {
            int p = (int) (downloadLength * 100.0 / info.totalSize);
            info.setProgress(p > 100 ? 100 : p);
        }

        infoSnapshot = info.copy();
        if (ActionThrottle.checkInterval("db_report_progress_func", 200L) || infoSnapshot.getProgress() == 100) { //进度为100时总是汇报， 防止刷不到
            if (handler != null) {
                Message m = handler.obtainMessage(DownloadMessageType.PROGRESS_REPORT.ordinal(), 0, 0, infoSnapshot);
                handler.sendMessage(m);
            }
        }
    }

    /**
     * The length goes in both arg1 and the snapshot, and info.totalSize is overwritten with it.
     */
    private void reportFileLength(int totalLength) {
        info.totalSize = totalLength;
        infoSnapshot = info.copy();
        if (handler != null) {
            Message m = handler.obtainMessage(DownloadMessageType.FILELENGTH_REPORT.ordinal(), totalLength, 0, infoSnapshot);
            handler.sendMessage(m);
        }
    }

    /**
     * Any state other than DOWNLODING sets idle, which ends the read loop. A repeated state is
     * dropped, except that a repeated PAUSE after pause() becomes WAITING. arg1 of the message
     * carries the state's ordinal.
     */
    private void setState(DownloadState state) {
        Logger.info(TAG, "notifyStateChanged: " + state.toString());

        if (state != DownloadState.DOWNLODING) {
            idle = true;
        }
        if (state == info.state) {
            if (state == DownloadState.PAUSE && paused) {
                paused = false;
                state = DownloadState.WAITING;
            } else {
                return;
            }
        }
        if (state == DownloadState.COMPELETED) {
            onCompleted();
        }
        info.state = state;
        infoSnapshot = info.copy();
        if (handler != null) {
            Message m = handler.obtainMessage(DownloadMessageType.STATE_CHANGED.ordinal(), state.ordinal(), 0, infoSnapshot);
            handler.sendMessage(m);
        }
    }

    /**
     * 错误重试
     */
    private boolean retry() {
        // Re-runs the full download synchronously on the calling thread and returns false when
        // offline or when a limit is passed; for example, a fourth failure in a row makes
        // retryCount 4, which is above 3.
        Logger.logCaller();
        if (!NetworkStateUtil.isConnectedCached()) {
            return false;
        }
        Logger.debug(TAG, "retry time:" + retryCount);
        Logger.debug(TAG, "network is avaliable");
        ++retryCount;
        ++totalRetryCount;
        if (retryCount > 3 || totalRetryCount > 10) {
            return false;
        }
        // Without clearing idle, the re-run loop would exit on its first check and report PAUSE.
        idle = false;
        Logger.info(TAG, info.getName() + "  重试：" + retryCount + ", URL:" + info.getUrl());
        runnable.run();
        return true;
    }

    /**
     * Ignored while the state is PAUSE, so a user pause is never reported as a failure. Network,
     * parameter and space errors skip retry and fail at once.
     */
    private void onError(DownloadError error) {
        if (info.state == DownloadState.PAUSE) {
            return;
        }
        Logger.debug(TAG, error.toString());
        if (error != DownloadError.NETWORK_UNAVAILABLE && error != DownloadError.PARAM_ERROR && error != DownloadError.NOT_ENOUGH_SPACE) {
            if (retry()) {
                return;
            }
        }

        /* 修改状态。*/
        idle = true;
        info.state = DownloadState.FAILED;
        info.error = error;
        infoSnapshot = info.copy();
        if (handler != null) {
            // arg1 carries the error ordinal, and the snapshot includes info.error.
            Message m = handler.obtainMessage(DownloadMessageType.ERROR.ordinal(), error.ordinal(), 0, infoSnapshot);
            handler.sendMessage(m);
        }
    }

    /**
     * 构造下载错误信息
     * 这个方法不需要太精确的异常，只需要说明是哪个模块就可以了。
     */
    private void reportError(DownloadError error, Exception e) {
        JSONObject params = new JSONObject();
        try {
            params.put("type", "play_error");
            params.put("code", error.toString());
            if (e != null) {
                String msg = e.getMessage();
                if (!StringUtils.isEmpty(msg)) {
                    params.put("msg", msg);
                }
            }
        } catch (JSONException e1) {
        }
    }

    /**
     * 暂停
     *
     * 1. 更新状态为PAUSE
     * 2. 设置 paused == true;
     */
    public void pause() {
        // Changes state without sending a message; the paused flag makes the loop's later
        // setState(PAUSE) report WAITING.
        if (info.state == DownloadState.COMPELETED) {
            return;
        }
        info.state = DownloadState.PAUSE;
        paused = true;

        idle = true;
    }

    public DownloadState getState() {
        if (info == null) {
            return DownloadState.FAILED;
        }
        return info.state;
    }

    /**
     * 暂停，这个是用户单纯的点了下暂停
     *
     * 更新状态为PAUSE，并停止下载循环
     */
    public void pauseByUser(boolean isDirect) {
        Logger.info(TAG, "用户暂停");
        if (info.state == DownloadState.COMPELETED) {
            return;
        }

        // When the thread has already stopped, isDirect chooses whether a STATE_CHANGED message is
        // sent. When it is still running, setting idle makes the loop call setState(PAUSE) itself,
        // which stays silent if PAUSE was already stored here.
        if (idle != false) {// 这个判断，说明下载线程已经停了
            if (isDirect) {
                setState(DownloadState.PAUSE);
            } else {
                info.state = DownloadState.PAUSE;
            }
        } else {
            if (!isDirect) {
                info.state = DownloadState.PAUSE;
            }
            idle = true;
        }
    }

    /**
     * A running task is paused, and an idle one is queued as WAITING.
     */
    public void pauseOrWait(boolean isDirect) {
        if (idle == false) {
            pauseByUser(isDirect);
        } else {
            waitFor(isDirect);
        }
    }

    public void waitFor(boolean isDirect) {
        if (info.state == DownloadState.COMPELETED) {
            return;
        }
        // A running task is not moved to WAITING.
        if (idle == false) {
            return;
        }

        if (isDirect) {
            setState(DownloadState.WAITING);
        } else {
            info.state = DownloadState.WAITING;
        }
    }

    /**
     * 开始下载任务，在新线程中执行下载
     */
    synchronized public void start() {
        // Synchronized and idle is cleared before the thread starts, so a second start() sees
        // isRunning and returns.
        if (isRunning()) {
            Logger.info(TAG, "不要重复开始");
            return;
        }

        if (StringUtils.isEmpty(info.getSavePath())) {
            Logger.info(TAG, "下载目的地址为空");
            return;
        }

        // A non-empty final file counts as complete, and its size becomes both the downloaded size
        // and the total without any network use.
        if (FileUtils.exists(info.getSavePath())) {
            long size = FileUtils.getFileSize(info.getSavePath());
            if (size != 0) {
                // 已经有了，再也不用连网了
                info.downloadedSize = size;
                info.totalSize = size;
                reportFileLength((int) size);
                setState(DownloadState.COMPELETED);
                return;
            }
        }

        idle = false;// running
        retryCount = 0;
        totalRetryCount = 0;

        Thread thread = new Thread(runnable);
        thread.setName("DownloadTask-" + info.getName());
        thread.start();
    }

    /**
     * 下载任务彻底停止，下载线程结束
     */
    public void stop() {
        Logger.info(TAG, "用户stop");

        // idle is already true when setState runs, and the loop sees DELET and does not replace it
        // with PAUSE.
        idle = true;
        setState(DownloadState.DELET);
    }

    public boolean isRunning() {
        return !idle;
    }

    public void markFailed() {
        // Sets FAILED without sending a message or changing idle.
        info.state = DownloadState.FAILED;
    }
}
