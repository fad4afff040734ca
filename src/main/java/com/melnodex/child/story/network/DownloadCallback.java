package com.melnodex.child.story.network;

import java.io.IOException;

/**
 * Receives a download in order: onStart, then any number of onData calls, then onFinish.
 */
public interface DownloadCallback {
    /**
     * Callback triggered at starting
     * @param statusCode the http statuscode
     * @param totalLength  totalselength
     * @return true to continue, otherwise stop
     */
    boolean onStart(int statusCode, int totalLength);

    /**
     * Transfer data from server side
     *
     * @param bytes received data
     * @param offset         start offset of the bytes
     * @param count          size on bytes
     * @return true to continue, otherwise stop
     */
    boolean onData(byte[] bytes, int offset, int count);

    /**
     * Callback triggered when finished
     * @param         code  Error code
     * @param errorcode  Error detail info
     */
    void onFinish(int code, int errorcode) throws IOException, Exception;
}
