/*
 * Keeps one process-wide list of observers per ObserverType and runs callbacks against them on the
 * main looper; it can also post plain tasks to the main looper or to a background handler.
 * notifyObservers always posts, while syncNotify runs at once only when already on the main
 * looper. A delivery reuses one MessageCallback: notifyNow sets its observer field to each
 * registered observer in list order, calls invoke, and clears the field afterwards. Both handlers
 * are made on first use under the instance lock.
 */
package com.melnodex.child.story.messagemgr;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.EnumMap;

/**
 * 消息管理器：按 ObserverType 登记观察者，并在主线程上逐个通知它们；另可把任务投递到主线程或后台线程。
 * Observer lists are only touched on the main thread. A synchronous notification keeps a
 * MessageManager2 frame, so observers that attach or detach while it runs are handled in place.
 */
public final class MessageManager {
    private static final MessageManager INSTANCE = new MessageManager();

    private final EnumMap<ObserverType, ArrayList<MessageObserver>> observers =
            new EnumMap<>(ObserverType.class);
    private MessageThread mainThread;
    private MessageThread workThread;

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized because notifyObservers and post may be called from any thread; without the
     * lock, two first callers could each build a MessageThread.
     */
    private synchronized Handler mainHandler() {
        if (mainThread == null) {
            mainThread = new MessageThread(Looper.getMainLooper());
        }
        return mainThread.getHandler();
    }

    private synchronized Handler workHandler() {
        // The background thread is started on first use and kept for the life of the process.
        if (workThread == null) {
            workThread = new MessageThread();
        }
        return workThread.getHandler();
    }

    /**
     * 注册观察者；同一对象重复注册只记一次。The observer must implement the type's observer interface.
     */
    public void attach(ObserverType type, MessageObserver observer) {
        if (type == null || observer == null) {
            return;
        }
        // A type whose observer class is null accepts any MessageObserver.
        Class<? extends MessageObserver> clazz = type.getObserverClass();
        if (clazz != null && !clazz.isInstance(observer)) {
            throw new IllegalArgumentException(type + " needs a " + clazz.getName());
        }
        ArrayList<MessageObserver> list = observers.get(type);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(type, list);
        }
        // contains compares with equals, so a second attach of an equal observer returns here and
        // leaves the frame count unchanged.
        if (list.contains(observer)) {
            return;
        }
        list.add(observer);
        // A notification running for this type reaches the new observer too.
        MessageManager2.incrementCount(type.ordinal());
    }

    /**
     * 注销观察者；可在通知过程中调用。
     */
    public void detach(ObserverType type, MessageObserver observer) {
        if (type == null || observer == null) {
            return;
        }
        ArrayList<MessageObserver> list = observers.get(type);
        if (list == null) {
            return;
        }
        // indexOf finds the first equal entry; its index is passed on so a notification loop over
        // this type can shift its position past the removed slot.
        int index = list.indexOf(observer);
        if (index < 0) {
            return;
        }
        list.remove(index);
        MessageManager2.removeFrame(type.ordinal(), index);
    }

    /**
     * 异步通知：从任意线程调用，回调在主线程上对每个观察者执行一次。
     */
    public <T> void notifyObservers(final ObserverType type, final MessageCallback<T> callback) {
        if (type == null || callback == null) {
            return;
        }
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                notifyNow(type, callback);
            }
        });
    }

    /**
     * 同步通知：在主线程上立即通知全部观察者；在其它线程调用时改为投递到主线程。
     */
    public <T> void syncNotify(ObserverType type, MessageCallback<T> callback) {
        if (type == null || callback == null) {
            return;
        }
        // Off the main looper the call becomes asynchronous, so the caller returns before any
        // observer has run.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            notifyObservers(type, callback);
            return;
        }
        notifyNow(type, callback);
    }

    @SuppressWarnings("unchecked")
    private <T> void notifyNow(ObserverType type, MessageCallback<T> callback) {
        ArrayList<MessageObserver> list = observers.get(type);
        if (list == null || list.isEmpty()) {
            return;
        }
        // Each call pushes its own frame, so an observer that notifies again while being notified
        // gets a nested frame; the finally block pops it even when invoke throws.
        MessageManager2.SyncFrame frame = MessageManager2.pushFrame(type.ordinal(), list.size());
        try {
            // index and count are moved by attach/detach during the loop, see MessageManager2.
            for (frame.index = 0; frame.index < frame.count; frame.index++) {
                // The cast is unchecked after erasure: if T does not match the observers' class,
                // the ClassCastException appears only where invoke uses observer.
                callback.observer = (T) list.get(frame.index);
                callback.invoke();
            }
        } finally {
            // After the loop the shared callback no longer refers to the last observer.
            callback.observer = null;
            MessageManager2.popFrame();
        }
    }

    /**
     * 在主线程上执行任务（排在消息队列后面）。
     */
    public void post(MessageCallback2 task) {
        if (task != null) {
            mainHandler().post(task);
        }
    }

    /**
     * 延迟 delayMillis 毫秒后在主线程上执行任务。
     */
    public void postDelayed(int delayMillis, MessageCallback2 task) {
        if (task != null) {
            // delayMillis is widened to long; a negative value is passed through to the handler
            // unchanged.
            mainHandler().postDelayed(task, delayMillis);
        }
    }

    /**
     * 在后台消息线程上执行任务；任务按投递顺序逐个执行。
     */
    public void runInBackground(MessageCallback2 task) {
        if (task != null) {
            workHandler().post(task);
        }
    }

    /**
     * 带观察者的通知回调：通知时 observer 依次指向每个已注册的观察者。
     */
    public abstract static class MessageCallback<T> {
        /**
         * Set only while notifyNow is running, and null before and after it.
         */
        public T observer;

        public abstract void invoke();
    }

    /**
     * 不带观察者的任务。
     */
    public abstract static class MessageCallback2 implements Runnable {
        @Override
        public void run() {
            invoke();
        }

        public abstract void invoke();
    }
}
