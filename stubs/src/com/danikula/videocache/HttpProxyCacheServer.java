// Stand-in for AndroidVideoCache (com.danikula:videocache), which no registry serves.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.danikula.videocache.file.FileNameGenerator;
import com.danikula.videocache.file.Md5FileNameGenerator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local HTTP proxy that lets a player stream a remote file while it is saved to the cache directory.
 * The player is given http://127.0.0.1:port/&lt;url-encoded url&gt;; the proxy fetches the url once
 * into the cache file and streams the bytes to every client as they arrive. A url whose file is
 * complete is given to the player as a file:// url.
 */
public class HttpProxyCacheServer {

    private static final String TAG = "HttpProxyCacheServer";
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");

    private final File cacheRoot;
    private final FileNameGenerator fileNameGenerator;
    private final Map<String, CachedSource> sources = new HashMap<>();
    private final Map<String, Set<CacheListener>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService clientPool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "VideoCacheClient");
        thread.setDaemon(true);
        return thread;
    });
    private ServerSocket serverSocket;

    private HttpProxyCacheServer(Builder builder) {
        this.cacheRoot = builder.cacheRoot;
        this.fileNameGenerator = builder.fileNameGenerator;
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
            Thread acceptThread = new Thread(this::acceptLoop, "VideoCacheProxy");
            acceptThread.setDaemon(true);
            acceptThread.start();
        } catch (IOException e) {
            // Without the local server the player is given the original urls.
            Log.e(TAG, "Can't start the proxy server", e);
            serverSocket = null;
        }
    }

    /** The url to give the player: the cached file when complete, else the proxy url (or the url itself without a server). */
    public String getProxyUrl(String url) {
        File cacheFile = getCacheFile(url);
        if (cacheFile.exists()) {
            cacheFile.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cacheFile).toString();
        }
        // Only checks that the socket opened, unlike the library, which pings its own server first
        // and gives the original url when the ping fails.
        if (serverSocket == null) {
            return url;
        }
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + ProxyCacheUtils.encode(url);
    }

    /** True when the whole file of the url is in the cache. */
    public boolean isCached(String url) {
        return getCacheFile(url).exists();
    }

    public void registerCacheListener(CacheListener listener, String url) {
        // A null listener or url is accepted here, unlike the library, which throws at
        // registration.
        synchronized (listeners) {
            Set<CacheListener> set = listeners.get(url);
            if (set == null) {
                set = new LinkedHashSet<>();
                listeners.put(url, set);
            }
            set.add(listener);
        }
    }

    /** Removes the listener from every url. */
    public void unregisterCacheListener(CacheListener listener) {
        synchronized (listeners) {
            for (Set<CacheListener> set : listeners.values()) {
                set.remove(listener);
            }
        }
    }

    /** Stops fetching the url and closes its clients; the part saved so far is kept and resumed later. */
    public void release(String url) {
        CachedSource source;
        synchronized (sources) {
            source = sources.remove(url);
        }
        if (source != null) {
            source.shutdown();
        }
    }

    /** Drops a failed source so that the next request fetches again; its clients finish what is saved. */
    void forget(String url, CachedSource source) {
        synchronized (sources) {
            if (sources.get(url) == source) {
                sources.remove(url);
            }
        }
    }

    File getCacheFile(String url) {
        return new File(cacheRoot, fileNameGenerator.generate(url));
    }

    void notifyCacheAvailable(final File file, final String url, final int percents) {
        mainHandler.post(() -> {
            List<CacheListener> targets;
            synchronized (listeners) {
                Set<CacheListener> set = listeners.get(url);
                targets = set == null ? new ArrayList<>() : new ArrayList<>(set);
            }
            for (CacheListener listener : targets) {
                listener.onCacheAvailable(file, url, percents);
            }
        });
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                clientPool.submit(() -> handleClient(socket));
            } catch (IOException e) {
                Log.w(TAG, "Accepting a client failed", e);
            }
        }
    }

    private void handleClient(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            long offset = 0;
            boolean rangeRequested = false;
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Range")) {
                    Matcher matcher = RANGE.matcher(line.substring(colon + 1).trim());
                    if (matcher.find()) {
                        offset = Long.parseLong(matcher.group(1));
                        rangeRequested = true;
                    }
                }
            }
            String[] parts = requestLine.split(" ");
            if (parts.length < 2 || parts[1].length() < 2) {
                return;
            }
            String url = ProxyCacheUtils.decode(parts[1].substring(1));
            sourceFor(url).serve(socket, offset, rangeRequested);
        } catch (IOException e) {
            Log.w(TAG, "Serving a client failed: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private CachedSource sourceFor(String url) {
        synchronized (sources) {
            CachedSource source = sources.get(url);
            if (source == null) {
                source = new CachedSource(this, url);
                sources.put(url, source);
            }
            return source;
        }
    }

    /** Reads one CRLF- or LF-ended header line as ISO-8859-1; null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return c == -1 && sb.length() == 0 ? null : sb.toString();
    }

    /** Builds the proxy: cache directory and file names (md5 of the url by default). */
    public static final class Builder {

        private File cacheRoot;
        private FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();

        /**
         * This stub never trims the cache directory, unlike the library, whose builder caps it at
         * 512 MB by default and deletes the least recently used files.
         */
        public Builder(Context context) {
            File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
            this.cacheRoot = new File(base, "video-cache");
        }

        public Builder cacheDirectory(File file) {
            this.cacheRoot = file;
            return this;
        }

        public Builder fileNameGenerator(FileNameGenerator fileNameGenerator) {
            this.fileNameGenerator = fileNameGenerator;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(this);
        }
    }
}
