/*
 * Wraps an Android Handler used to pass messages. The no-argument constructor starts a dedicated
 * HandlerThread and binds the handler to its looper. The other constructor binds to a looper
 * supplied by the caller and starts no thread.
 */
package com.melnodex.child.story.messagemgr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * 消息线程对象，可直接替换handler进行消息传递
 */

public final class MessageThread {
    private HandlerThread thread = null;
    private Handler handler = null;

    public MessageThread() {
        thread = new HandlerThread("core.ThreadMessageHandler");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public MessageThread(Looper looper) {
        handler = new Handler(looper);
    }

    public Handler getHandler() {
        return this.handler;
    }
}
