/*
 * Collects a transfer's data in memory between onStart and onFinish. When the transfer ends with
 * code 0, it hands the whole body to an optional BufferCallback.
 */
package com.melnodex.child.story.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BufferedResponseHandler extends NoOpDownloadCallback {
    public interface BufferCallback {
        void onBufferReady(byte[] body) throws Exception;
    }

    private ByteArrayOutputStream buffer = null;
    private BufferCallback callback = null;

    private static final int BUFFER_SIZE = 2 * 1024;

    public BufferedResponseHandler(BufferCallback callback) {
        super();
        this.setBufferCallback(callback);
    }

    public BufferedResponseHandler() {
        this(null);
    }

    @Override
    public boolean onStart(int statusCode, int totalLength) {
        // initialize memory stream for caching data
        buffer = new ByteArrayOutputStream(BUFFER_SIZE);
        return true;
    }

    @Override
    public void onFinish(int code, int innercode) {
        // Without a preceding onStart, or on a second onFinish, there is no buffer and nothing
        // happens.
        if (buffer == null) {
            return;
        }
        try {
            buffer.close();
        } catch (IOException e) {
            // silence
            return;
        }
        // Any nonzero code discards the collected bytes; callback exceptions are printed, not
        // rethrown.
        if (code == 0 && callback != null) {
            byte[] body = buffer.toByteArray();
            try {
                callback.onBufferReady(body); // callout
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Clearing the buffer makes later onData calls drop data until the next onStart.
        buffer = null;
    }

    @Override
    public boolean onData(byte[] bytes, int offset, int count) {
        if (buffer != null) {
            buffer.write(bytes, offset, count);
        }
        return true;
    }

    public void setBufferCallback(BufferCallback callback) {
        this.callback = callback;
    }
}
