/*
 * Keeps one process-wide instance holding the SDK's logger settings and session id, and builds
 * worker thread pools for SDK tasks. initConfig fills a logger config with the SDK version, a
 * fixed business label, the caller's user id and a log directory, then passes it to
 * TAILogger.init. getLoggerConfig returns null until initConfig has run.
 */
package com.tencent.taisdk;

import android.content.Context;
import android.os.Environment;

import com.tencent.taisdkinner.log.TAILogger;
import com.tencent.tiw.logger.TIWLoggerConfig;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("unused")
public class TAIManager {

    private TIWLoggerConfig loggerConfig;
    private ExecutorService mThreadPool;
    private String sessionId;
    /**
     * Created eagerly when the class loads; the constructor is private, so getInstance always
     * returns this same object.
     */
    private static TAIManager instance = new TAIManager();
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors, the pool has 5 core threads and allows up to 9 threads in total.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final long KEEP_ALIVE = 3L;

    public static String getTIWLogDir(Context context) {
        // Builds "<external storage root>/tencent/<app package name>", so each app using the SDK
        // logs to its own folder.
        return Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "tencent"
                + File.separator + context.getPackageName();
    }

    public void initConfig(String user_id, Context context) {
        loggerConfig = new TIWLoggerConfig();
        loggerConfig.nativeSdkVersion = getVersion();

        String innerLabel = "taisdk";
        loggerConfig.business = innerLabel;
        loggerConfig.enterId = 0;
        loggerConfig.userId = user_id;
        loggerConfig.fileDir = TAIManager.getTIWLogDir(context);
        TAILogger.init(context, loggerConfig);
    }

    private TAIManager(){
    }

    public static TAIManager getInstance(){
        return instance;
    }

    public static String getVersion(){
        return "1.2.3.116";
    }

    /**
     * Each call creates a new pool and replaces the one stored in mThreadPool, so callers should
     * keep and reuse the executor they are given.
     */
    public ExecutorService executorService() {
        mThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        return mThreadPool;
    }

    public TIWLoggerConfig getLoggerConfig() {
        return loggerConfig;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
