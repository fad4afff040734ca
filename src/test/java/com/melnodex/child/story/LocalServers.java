package com.melnodex.child.story;

import com.melnodex.child.story.config.ServerConfig;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import contentserver.ContentServer;

/**
 * Points the program at this machine before the Application starts: the content server stand-in
 * on port 80 (the program's host names resolve to 127.0.0.1 through stubs/hosts) and the config's
 * fallback IP addresses at 127.0.0.1, so no test ever calls the addresses the code names.
 */
public final class LocalServers {
    private LocalServers() {
    }

    public static void start() throws Exception {
        localFallbackIps();
        ContentServer.start(80);
    }

    public static void localFallbackIps() {
        ServerConfig.DEF_IP_1 = "127.0.0.1";
        ServerConfig.DEF_IP_2 = "127.0.0.1";
        ServerConfig.DEF_IP_3 = "127.0.0.1";
    }

    /**
     * Runs the main looper, its clock included, for ms milliseconds, so the answers of requests on
     * other threads and the program's delayed steps land.
     */
    public static void settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        // idleFor moves the fake clock forward 20 ms, and the real sleep gives network threads
        // time to post. The do-while always runs at least once, even when ms <= 0.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        // Runs whatever the last round posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper as settle does until done holds, for 10 s at most. */
    public static void settleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Returns quietly after 10 s, so callers must check the outcome themselves.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(50);
        }
    }
}
