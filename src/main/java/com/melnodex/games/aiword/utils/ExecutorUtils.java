package com.melnodex.games.aiword.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One background thread for the picture-book part's small jobs (clearing caches). */
public class ExecutorUtils {

    /**
     * Jobs run one at a time in the order they are submitted. The thread is never shut down.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
