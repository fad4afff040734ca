/*
 * Runs one HTTP GET or POST at a time and streams the response body to the listeners inherited
 * from BaseNetTask, returning a NetworkErrors code. fetch and post follow the same path: open a
 * connection through HttpUtil with the factory sensor's proxy, connect, check the response code,
 * then read the body in 1024-byte chunks. Each chunk goes to chunkListener.onData, and the
 * transfer ends with onFinish and onStateChanged. fetch and post are synchronized but cancel is
 * not, so another thread can set the cancelled flag during a transfer. Every return path calls
 * markFinished.
 */
package com.melnodex.child.story.network;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.util.NetworkStateUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

public class HttpProvider extends BaseNetTask {
    /**
     * Guards running only. fetch and post hold the object's monitor for the whole transfer, so
     * isRunning, called from cancel, needs a separate lock to avoid waiting on that monitor.
     */
    private final Object lock = new Object();
    private boolean running = false;
    /**
     * Set by cancel and read by the transfer loops. It is reset at the start of each fetch or
     * post, so only a cancel made while running has any effect.
     */
    private boolean cancelled = false;
    /**
     * Supplies the NetworkSensor whose proxy address every connection uses.
     */
    private ProviderFactory manager = null;
    private static final String TAG = "HttpProvider";
    /**
     * Last URL passed to fetch or post; getProtocolName returns it, and it is null before the
     * first call.
     */
    private String url = null;

    /**
     * Result of openConnection: connection is set only when code is SUCCESS; otherwise it is null
     * and code holds the NetworkErrors value.
     */
    private class ConnectResult {
        public HttpURLConnection connection;
        public int code;
    }

    /**
     * Returns true only when Transfer-Encoding equals chunked, ignoring case; a missing header
     * gives false.
     */
    private boolean isChunked(HttpURLConnection conn) {
        String enc = conn.getHeaderField("Transfer-Encoding");
        if (!"chunked".equalsIgnoreCase(enc))
            return false;
        return true;
    }

    private boolean isRunning() {
        synchronized (lock) {
            return this.running;
        }
    }

    /**
     * Called first by fetch and post: sets state 1, clears cancelled and marks the task running.
     */
    private void markStarted() {
        this.cancelled = false;
        this.setState(1);
        synchronized (lock) {
            this.running = true;
        }
    }

    /**
     * Called on every exit of fetch and post, success or failure, so a later cancel returns true.
     */
    private void markFinished() {
        this.setState(0);
        synchronized (lock) {
            this.running = false;
        }
    }

    protected HttpProvider(ProviderFactory manager) {
        this.manager = manager;
    }

    // 1、net打开失败 2、连接超时
    private ConnectResult openConnection(String strUrl, long startPos, long length) {
        // Connectivity is checked before opening, so a device with no network gets
        // NO_AVALIABLE_NETWORK_BEFORE_CONN without any connection attempt.
        ConnectResult resObj = new ConnectResult();
        if (!NetworkStateUtil.isConnected2()) {
            resObj.code = NetworkErrors.NO_AVALIABLE_NETWORK_BEFORE_CONN;
            return resObj;
        }

        // HttpUtil already adds an open-ended Range header when startPos > 0; the block below
        // replaces it when a length is given.
        HttpURLConnection conn = HttpUtil.openConnection(strUrl, startPos, manager.getSensor().getProxyAddress());
        if (conn == null) {
            resObj.code = NetworkErrors.OPEN_CONN_ERROR;
            return resObj;
        }

        // Range choice: startPos 100 with length 50 gives bytes=100-149, and startPos 100 with
        // length 0 gives bytes=100-. startPos 0 with no length sends no header, and a negative
        // startPos skips this step.
        if (startPos >= 0) {
            if (length <= 0) {
                if (startPos > 0) {
                    conn.setRequestProperty("RANGE", "bytes=" + startPos + "-");
                }
            } else {
                conn.setRequestProperty("RANGE", "bytes=" + startPos + "-"
                        + (startPos + length - 1));
            }
        }

        try {
            // Connect failures such as timeouts are stored in NetworkErrors.EXCEPTION and reported
            // as CONNECT_ERROR rather than thrown.
            conn.connect();
        } catch (Exception e) {
            // SocketTimeoutException, ResolverException
            Logger.printException(e);
            NetworkErrors.EXCEPTION = e;
            resObj.code = NetworkErrors.CONNECT_ERROR;
            return resObj;
        }

        resObj.connection = conn;
        resObj.code = NetworkErrors.SUCCESS;
        return resObj;
    }

    // 如果返回rescode为200或206,则-4为连接超时或者接收超时
    @Override
    public synchronized int fetch(String strUrl, long startPos, long endPos) throws IOException,
            Exception {
        // The third argument reaches openConnection as a byte count. The method returns SUCCESS
        // once the body is read, or a negative NetworkErrors code; a 304 also counts as SUCCESS.
        Logger.debug(TAG, "fetchInternetResource " + strUrl);
        url = strUrl;
        markStarted();

        int ret = NetworkErrors.UNKNOWN;
        ConnectResult resObj = null;

        // ret is SUCCESS whenever conn is non-null, and the read loop relies on this: ret stays 0
        // unless some step sets an error.
        resObj = openConnection(strUrl, startPos, endPos);
        ret = resObj.code;
        HttpURLConnection conn = resObj.connection;
        // On failure onError is invoked and on connect onSuccess.
        if (conn == null) {
            // 失败
            if (this.completionListener != null) {
                this.completionListener.onError(this);
            }
            // On an open or connect failure, listeners get onError and a progress call carrying
            // the error code, and then that code is returned.
            if (this.progressListener != null) {
                this.progressListener.onProgress(this, ret, 0);
            }
            markFinished();
            return ret;
        }

        // State 2 means connected. onSuccess here only reports that the connection was made, not
        // that the body arrived.
        this.setState(2);
        if (this.completionListener != null) {
            this.completionListener.onSuccess(this);
        }

        BufferedInputStream content;
        try {
            this.setState(3);
            int resultCode = conn.getResponseCode();
            // Only 200 and 206 go on to read the body; any other code disconnects and returns.
            if (!((resultCode == 200 || resultCode == 206))) {
                ret = -1;
                Logger.debug(TAG, "fetchInternetResource  failed, rescode = " + resultCode);
                conn.disconnect();

                // A 404 goes to the progress listener, and a 304 counts as success with a state
                // change of (0, 0). Any other code reports -1, with the HTTP status as the second
                // argument.
                if (resultCode == 404) {
                    ret = NetworkErrors.NOT_FOUND_404;
                    if (this.progressListener != null) {
                        this.progressListener
                                .onProgress(this, NetworkErrors.NOT_FOUND_404, resultCode);
                    }
                } else if (resultCode == 304) {
                    ret = NetworkErrors.SUCCESS; // 目前认为是成功的
                    if (this.stateListener != null) {
                        this.stateListener.onStateChanged(this, 0, 0);
                    }
                } else {
                    if (this.progressListener != null) {
                        this.progressListener.onProgress(this, -1, resultCode);
                    }
                }
                markFinished();
                return ret;
            }
            // 返回全部内容时从头开始计算
            if ((resultCode == 200)) {
                // A 200 means the server sent the whole resource despite any Range, so positions
                // restart at 0 even if startPos was 1000.
                startPos = 0;
            }
            Logger
                    .info(TAG, "fetchInternetResource  rescode = " + resultCode);
            // 获取被请求页面的输入流
            content = new BufferedInputStream(conn.getInputStream());
        } catch (IOException e) {
            // java.net.SocketTimeoutException
            Logger.printException(e);
            // Errors while reading the response code or opening the stream, such as read timeouts,
            // are reported through the helper and mapped to CONNECT_TIMEOUT_FOR_IO_ERROR.
            UmengShareHelper.logException("CONNECT_TIMEOUT_FOR_IO_ERROR ", e);
            conn.disconnect();
            NetworkErrors.EXCEPTION = e;
            if (this.progressListener != null) {
                this.progressListener.onProgress(this,
                        NetworkErrors.CONNECT_TIMEOUT_FOR_IO_ERROR, 0);
            }
            markFinished();
            return NetworkErrors.CONNECT_TIMEOUT_FOR_IO_ERROR;
        }

        // A cancel that arrived while waiting for the response ends the call here, before any body
        // is read, and reports the current startPos.
        if (cancelled) {
            conn.disconnect();
            if (this.stateListener != null) {
                this.stateListener.onStateChanged(this, NetworkErrors.CANCEL, (int) startPos);
            }
            markFinished();
            return NetworkErrors.CANCEL;
        }

        // 读取页面内容，利用CPU等待网络的过程，在等待过程中让CPU处理一些进度的变化
        int totLength = 0;
        totLength = conn.getContentLength();

        // Content-Length头如果没找到，可能是chunked
        if (totLength == -1 && isChunked(conn)) {
            // getContentLength gives -1 when the length is unknown. For a chunked reply the
            // Accept-Length header is tried, and the result stays -1 if that header is absent.
            totLength = conn.getHeaderFieldInt("Accept-Length", -1);
            Logger.debug(TAG, "Accept-Length: " + totLength);
        }

        // Turns the body length into the full resource size: a 206 from startPos 1000 carrying 500
        // bytes gives 1500. An unknown length stays -1 or 0.
        if (totLength > 0) {
            totLength += (int) startPos;
        }
        // lastError holds the absolute byte position reached; it starts at startPos and grows with
        // each chunk.
        long lastError = (int) startPos;
        if (this.chunkListener != null) {
            // onRedirect gets the URL, start position and total size before any data. Returning
            // false aborts with CONNECT_TIMEOUT_FOR_IO_ERROR and clears the stored exception.
            if (!this.chunkListener.onRedirect(strUrl, (int) lastError, totLength)) {
                NetworkErrors.EXCEPTION = null;
                conn.disconnect();
                if (this.stateListener != null) {
                    this.stateListener.onStateChanged(this,
                            NetworkErrors.CONNECT_TIMEOUT_FOR_IO_ERROR, (int) lastError);
                }
                markFinished();
                return NetworkErrors.CONNECT_TIMEOUT_FOR_IO_ERROR;
            }
        }

        byte[] dataBuffer = new byte[BUFFER_SIZE];

        try {
            // The loop ends on end of stream, cancel, a listener refusing data, or an interrupt;
            // an interrupt ends it as cancelled.
            while (true) {
                if (cancelled) {
                    ret = NetworkErrors.CANCEL;
                    break;
                }

                // read returns up to BUFFER_SIZE bytes and blocks until data arrives or the read
                // timeout fires; a timeout lands in the IOException handler.
                int bytesRead = content.read(dataBuffer, 0, BUFFER_SIZE);
                if (bytesRead == -1) {
                    break;
                }

                if (this.chunkListener != null) {
                    // A false from onData stops the transfer, and that chunk's bytes are not added
                    // to lastError.
                    if (!this.chunkListener.onData(dataBuffer, 0, bytesRead)) {
                        NetworkErrors.EXCEPTION = null;
                        ret = NetworkErrors.CONNECT_TIMEOUT_FOR_IO_ERROR;
                        break;
                    }
                }

                lastError += bytesRead;

                try {
                    // A 10 ms pause follows each chunk. An interrupt restores the thread's flag
                    // and ends the transfer as CANCEL.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    NetworkErrors.EXCEPTION = e;
                    Thread.currentThread().interrupt();
                    ret = NetworkErrors.CANCEL;
                    break;
                }
            }
            Logger.verbose(TAG, "curpos:" + lastError);
            
            // ret is still 0 only when the loop reached end of stream, so a cancel that came
            // during the last read is still reported.
            if (ret == 0)
                ret = cancelled ? NetworkErrors.CANCEL : 0;
        } catch (IOException e) {
            Logger.printException(e);
            NetworkErrors.EXCEPTION = e;
            ret = NetworkErrors.CONNECT_TIMEOUT_FOR_IO_ERROR;
        } finally {
            try {
                // The stream is closed on every path out of the loop; a close failure is only
                // stored.
                content.close();
            } catch (IOException e) {
                NetworkErrors.EXCEPTION = e;
            }
        }

        conn.disconnect();

        try {
            if (this.chunkListener != null) {
                // A throwing onFinish is caught, so the state listener and markFinished still run.
                this.chunkListener.onFinish(ret, (int) lastError);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.stateListener != null) {
            // Final report to the state listener: the result code and the byte position reached.
            this.stateListener.onStateChanged(this, ret, (int) lastError);
        }
        markFinished();
        return ret;
    }

    @Override
    public synchronized int post(String strUrl, byte[] postData, String charset)
            throws IOException, Exception {
        // Sends postData as a form-urlencoded body and reads the reply as fetch does, but with no
        // Range, so positions start at 0. Returns -2 when the connection cannot be opened or
        // connected, and -1 when the POST method cannot be set.
        Logger.debug(TAG, "postInternetResource " + strUrl);
        url = strUrl;
        markStarted();

        int ret = NetworkErrors.SUCCESS;
        final HttpURLConnection conn = HttpUtil.openConnection(strUrl, 0, this.manager.getSensor()
                .getProxyAddress());
        if (null == conn) {
            // 失败
            if (this.completionListener != null) {
                this.completionListener.onError(this);
            }
            if (this.progressListener != null) {
                this.progressListener.onProgress(this, -2, 0);
            }

            markFinished();
            return -2;
        }

        try {
            conn.setRequestMethod("POST"); // 设定请求方式
            // A null or empty charset defaults to utf-8 in the Content-Type header.
            if (charset == null || charset.equals(""))
                charset = "utf-8";
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset="
                    + charset);
            // Content-Length is taken from postData.length, so the whole array is sent as the
            // body.
            conn.setRequestProperty("Content-Length", String.valueOf(postData.length));
            conn.setUseCaches(false);
            conn.setDoOutput(true);
        } catch (ProtocolException e) {
            NetworkErrors.EXCEPTION = e;
            conn.disconnect();
            if (this.progressListener != null) {
                this.progressListener.onProgress(this, -1, 0);
            }

            markFinished();
            return -1;
        }

        try {
            conn.connect();
        } catch (IOException e) {
            NetworkErrors.EXCEPTION = e;

            if (this.completionListener != null) {
                this.completionListener.onError(this);
            }
            if (this.progressListener != null) {
                this.progressListener.onProgress(this, -2, 0);
            }
            markFinished();
            return -2;
        }

        this.setState(2);
        if (this.completionListener != null) {
            this.completionListener.onSuccess(this);
        }

        // Checked after connecting but before the body is written, so a cancel here sends no data.
        if (cancelled) {
            conn.disconnect();

            if (this.stateListener != null) {
                this.stateListener.onStateChanged(this, NetworkErrors.CANCEL, 0);
            }
            markFinished();
            return NetworkErrors.CANCEL;
        }

        BufferedInputStream content;
        try {
            // 从POST方式中获得输出实例

            this.setState(3);
            // The body must be written before getResponseCode is called, because asking for the
            // response code completes the request.
            OutputStream os = conn.getOutputStream();

            os.write(postData);
            os.flush();

            int resultCode = conn.getResponseCode();
            // Unlike fetch, only 200 is accepted. A 404 is reported to the state listener rather
            // than the progress listener.
            if (!((resultCode == 200))) {
                // 失败
                ret = -1;
                Logger.debug(TAG, "postInternetResource  failed, rescode = " + resultCode);
                conn.disconnect();

                if (resultCode == 404) {
                    ret = NetworkErrors.NOT_FOUND_404;

                    if (this.stateListener != null) {
                        this.stateListener.onStateChanged(this, NetworkErrors.NOT_FOUND_404,
                                resultCode);
                    }
                } else if (resultCode == 304) {
                    ret = 0; // 目前认为是成功的

                    if (this.stateListener != null) {
                        this.stateListener.onStateChanged(this, 0, 0);
                    }
                } else {
                    if (this.progressListener != null) {
                        this.progressListener.onProgress(this, -1, resultCode);
                    }
                }

                markFinished();
                return ret;
            }

            Logger
                    .info(TAG, "postInternetResource  rescode = " + resultCode);
            // 获取被请求页面的输入流
            content = new BufferedInputStream(conn.getInputStream());
        } catch (IOException e) {
            // java.net.SocketTimeoutException
            Logger.printException(e);
            conn.disconnect();
            NetworkErrors.EXCEPTION = e;
            if (this.progressListener != null) {
                this.progressListener.onProgress(this,
                        NetworkErrors.CONNECT_TIMEOUT_FOR_IO_ERROR, 0);
            }

            markFinished();
            return NetworkErrors.CONNECT_TIMEOUT_FOR_IO_ERROR;
        }

        if (cancelled) {
            conn.disconnect();
            if (this.stateListener != null) {
                this.stateListener.onStateChanged(this, NetworkErrors.CANCEL, 0);
            }

            markFinished();
            return NetworkErrors.CANCEL;
        }

        // 读取页面内容，利用CPU等待网络的过程，在等待过程中让CPU处理一些进度的变化
        int totLength = 0;
        totLength = conn.getContentLength();
        Logger.debug(TAG, "totalLength=" + totLength);
        // Content-Length头如果没找到，可能是chunked
        if (totLength == -1 && isChunked(conn)) {
            totLength = conn.getHeaderFieldInt("Accept-Length", -1);
            Logger.debug(TAG, "Accept-Length: " + totLength);
        }

        // onRedirect receives start position 0 and the reported length unchanged.
        if (this.chunkListener != null) {
            if (!this.chunkListener.onRedirect(strUrl, 0, totLength)) {
                conn.disconnect();
                if (this.stateListener != null) {
                    this.stateListener.onStateChanged(this,
                            NetworkErrors.CONNECT_TIMEOUT_FOR_IO_ERROR, 0);
                }
                markFinished();
                return NetworkErrors.CONNECT_TIMEOUT_FOR_IO_ERROR;
            }
        }

        byte[] dataBuffer = new byte[BUFFER_SIZE];

        int lastError = 0;

        try {
            while (true) {
                if (cancelled) {
                    ret = NetworkErrors.CANCEL;
                    break;
                }

                int bytesRead = content.read(dataBuffer, 0, BUFFER_SIZE);
                if (bytesRead == -1) {
                    break;
                }

                if (this.chunkListener != null) {
                    if (!this.chunkListener.onData(dataBuffer, 0, bytesRead)) {
                        ret = NetworkErrors.CONNECT_TIMEOUT_FOR_IO_ERROR;
                        break;
                    }
                }

                lastError += bytesRead;

                try {
                    // Here an interrupt only ends the loop; with ret still 0, the result is
                    // SUCCESS unless cancelled was set.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    NetworkErrors.EXCEPTION = e;
                    break;
                }
            }
            Logger.verbose(TAG, "curpos:" + lastError);
            if (ret == 0)
                ret = cancelled ? NetworkErrors.CANCEL : 0;
        } catch (IOException e) {
            Logger.printException(e);

            NetworkErrors.EXCEPTION = e;
            ret = NetworkErrors.CONNECT_TIMEOUT_FOR_IO_ERROR;
        } finally {
            try {
                content.close();
            } catch (IOException e) {
                NetworkErrors.EXCEPTION = e;
            }
        }

        conn.disconnect();
        try {
            if (this.chunkListener != null) {
                this.chunkListener.onFinish(ret, lastError);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.stateListener != null) {
            this.stateListener.onStateChanged(this, ret, lastError);
        }
        markFinished();
        return ret;
    }

    @Override
    public boolean cancel() {
        // Returns true when nothing is running. Otherwise it only sets the flag, which the running
        // transfer checks before each read, and returns false.
        if (!isRunning())
            return true;

        cancelled = true;
        return false;
    }

    @Override
    public String getProtocolName() {
        return url;
    }

    /**
     * Size of each read and of the buffer passed to onData; onData should use only the first
     * bytesRead bytes.
     */
    private static final int BUFFER_SIZE = 1024;
}
