package com.melnodex.core.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The program's background threads. Work is sent by kind: IMMEDIATELY starts at once on a thread
 * of its own (user actions that must not wait behind others), NET runs on a few threads kept for
 * requests and downloads, NORMAL (slow housekeeping: file moves, checks) on two threads of its own.
 */
public final class ThreadPool {

    public enum TaskType {
        IMMEDIATELY, NET, NORMAL
    }

    private static final int NET_THREADS = 4;
    private static final int NORMAL_THREADS = 2;

    private static final ExecutorService immediatePool =
            Executors.newCachedThreadPool(factory("immediate"));
    private static final ExecutorService netPool =
            Executors.newFixedThreadPool(NET_THREADS, factory("net"));
    private static final ExecutorService normalPool =
            Executors.newFixedThreadPool(NORMAL_THREADS, factory("normal"));
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ThreadPool() {
    }

    public static void execute(TaskType type, Runnable task) {
        // A null task is dropped quietly.
        if (task == null) {
            return;
        }
        if (type == TaskType.NET) {
            netPool.execute(task);
        } else if (type == TaskType.NORMAL) {
            normalPool.execute(task);
        } else {
            // A null type also lands here.
            immediatePool.execute(task);
        }
    }

    /** Runs the task on the main thread: at once when already there, else posted to it. */
    public static void runOnMainThread(Runnable task) {
        if (task == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the task has finished before this method returns. From other
            // threads it runs later.
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    private static ThreadFactory factory(final String name) {
        // One counter per pool gives names like pool-net-1, pool-net-2.
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "pool-" + name + "-" + count.incrementAndGet());
                // background work never keeps the process alive
                t.setDaemon(true);
                return t;
            }
        };
    }
}
