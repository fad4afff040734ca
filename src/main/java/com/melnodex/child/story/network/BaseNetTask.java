/*
 * Base for network tasks: it holds a connection state behind the instance lock, plus the listeners
 * that subclasses notify as a transfer progresses. Subclasses supply the protocol name and the
 * Provider operations.
 */
package com.melnodex.child.story.network;

import java.io.IOException;

/**
 * Task的最基类，状态封装和Listener转发
 *
 */

public abstract class BaseNetTask implements Provider {
    /**
     * State codes rise in order of progress, so isConnected compares them numerically.
     */
    public static final int PS_UNINITLIZED = -1;
    public static final int PS_INITILIZED = 0;
    public static final int PS_CONNECTING = 1;
    public static final int PS_CONNECTED = 2;
    public static final int PS_IOACCESS = 3;

    /**
     * 任务成功或者失败都会触发的回调
     */
    protected CompletionListener completionListener = null;

    protected ChunkListener chunkListener = null;

    protected ProgressListener progressListener = null;

    protected StateListener stateListener = null;

    /**
     * Starts at PS_INITILIZED and is read and written only under the instance lock.
     */
    protected int state = PS_INITILIZED;

    protected synchronized void setState(int state) {
        this.state = state;
    }

    public synchronized int getState() {
        return state;
    }

    public abstract String getProtocolName();

    /**
     * True for PS_CONNECTED and PS_IOACCESS, the two states at or above 2.
     */
    public boolean isConnected() {
        return getState() >= PS_CONNECTED;
    }

	/*
     * Listener Definition
	 */

    public interface CompletionListener {
        void onSuccess(BaseNetTask task);

        void onError(BaseNetTask task);
    }

    public interface StateListener {
        void onStateChanged(BaseNetTask task, int fstate, int sstate);
    }

    public interface ChunkListener {
        boolean onRedirect(String redircetURl, int rangeDelta, int remainSize);

        void onFinish(int code, int errType) throws IOException, Exception;

        boolean onData(byte[] bytes, int offset, int count);
    }

    public interface ProgressListener {
        void onProgress(BaseNetTask task, int downloaded, int total);
    }

	/*
     * Listener Setting
	 */

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    /**
     * Protected, so only subclasses and this package can install the chunk listener.
     */
    protected void setChunkListener(ChunkListener listener) {
        chunkListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }
}
