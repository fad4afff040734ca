/*
 * Routes a transfer to a provider chosen by the URL scheme: fetch and post create the task through
 * ProviderFactory, copy this object's listeners onto it, install a ForwardingCallback and
 * delegate. The forwarding callback passes chunk events to the DownloadCallback set by
 * setCallback. State and protocol name are read from the latest task, which cancel also targets.
 */
package com.melnodex.child.story.network;

import com.melnodex.base.log.Logger;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class ProtocolDispatcher extends BaseNetTask {

    /**
     * Latest task created; it is replaced on each fetch or post.
     */
    protected BaseNetTask currentTask = null;
    protected DownloadCallback callback = null;

    private class ForwardingCallback implements ChunkListener {

        /**
         * A redirect is reported as onStart, with rangeDelta passed as the status code and
         * remainSize as the total length.
         */
        @Override
        public boolean onRedirect(String redircetURl, int rangeDelta, int remainSize) {
            if (callback != null) {
                return callback.onStart(rangeDelta, remainSize);
            }
            // Without a callback, events continue the transfer.
            return true;
        }

        @Override
        public void onFinish(int code, int errType) throws IOException, Exception {
            if (callback != null) {
                callback.onFinish(code, errType);
            }
        }

        @Override
        public boolean onData(byte[] bytes, int offset, int count) {
            if (callback != null) {
                return callback.onData(bytes, offset, count);
            }
            return true;
        }

    }

    /**
     * A malformed URL or a factory failure propagates to the caller here, unlike post, which
     * records it in NetworkErrors and converts it.
     */
    @Override
    public synchronized int fetch(String uriStr, long range, final long length) throws IOException, Exception {
        URL url = new URL(uriStr);
        String protocal = url.getProtocol();
        // Allocate(factory) corresponding handlers
        BaseNetTask task = (BaseNetTask) ProviderFactory.createProvider(protocal);
        currentTask = task;
        task.setStateListener(stateListener);
        task.setCompletionListener(completionListener);
        task.setProgressListener(progressListener);
        task.setChunkListener(new ForwardingCallback());
        return currentTask.fetch(uriStr, range, length);
    }

    @Override
    public synchronized int post(String uriStr, final byte[] body, final String contentType) throws IOException, Exception {
        URL url = null;
        try {
            url = new URL(uriStr);
        } catch (MalformedURLException e) {
            NetworkErrors.EXCEPTION = e;
            throw new IllegalArgumentException("url not valid");
        }
        String protocal = url.getProtocol();
        // Allocate(factory) corresponding handlers
        BaseNetTask task;
        try {
            task = (BaseNetTask) ProviderFactory.createProvider(protocal);
        } catch (Exception e) {
            Logger.logException(e);
            NetworkErrors.EXCEPTION = e;
            // A provider failure yields -1 instead of an exception.
            return -1;
        }
        // A null body is sent as an empty array.
        final byte[] data = (body == null ? new byte[0] : body);
        currentTask = task;
        task.setStateListener(stateListener);
        task.setCompletionListener(completionListener);
        task.setProgressListener(progressListener);
        task.setChunkListener(new ForwardingCallback());
        return currentTask.post(uriStr, data, contentType);
    }

    /**
     * Not synchronized, so it does not wait for the lock held by a running fetch or post; with no
     * task it reports true.
     */
    @Override
    public boolean cancel() {
        if (currentTask != null) {
            return currentTask.cancel();
        } else {
            return true;
        }
    }

    public int download(String uriStr) throws IOException, Exception {
        return fetch(uriStr, 0, -1);
    }

    public int downloadFrom(String uriStr, long range) throws IOException, Exception {
        return fetch(uriStr, range, -1);
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * State changes made through the dispatcher itself are dropped, because the state lives in the
     * delegated task.
     */
    @Override
    protected void setState(int state) {
    }

    @Override
    public int getState() {
        // PS_UNINITLIZED until the first fetch or post creates a task.
        return (currentTask == null ? PS_UNINITLIZED : currentTask.getState());
    }

    @Override
    public String getProtocolName() {
        return (currentTask == null ? null : currentTask.getProtocolName());
    }

    public int sendWithBody(String uriStr, final byte[] body) throws IOException, Exception {
        // Posts with no content type.
        return post(uriStr, body, null);
    }

}
