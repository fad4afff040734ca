// Stand-in for AndroidVideoCache (com.danikula:videocache), which no registry serves.
package com.danikula.videocache;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * One remote url of the proxy: a single fetch writes it to "&lt;name&gt;.download" (resuming what an
 * earlier fetch left) and renames it to the cache file when complete, while any number of clients
 * read the bytes written so far. A client asking for a range far beyond what is saved is served
 * straight from the origin, without caching.
 */
final class CachedSource {

    private static final String TAG = "HttpProxyCacheServer";
    private static final float DIRECT_FETCH_MARGIN = 0.2f;

    private final HttpProxyCacheServer server;
    private final String url;
    private final File cacheFile;
    private final File tempFile;
    private final Object lock = new Object();
    private final Set<Socket> clients = new HashSet<>();

    private Thread fetcher;
    private HttpURLConnection connection;
    private boolean headersKnown;
    private boolean finished;
    private boolean stopped;
    private IOException error;
    private long available;
    private long length = -1;
    private String mime;

    CachedSource(HttpProxyCacheServer server, String url) {
        this.server = server;
        this.url = url;
        this.cacheFile = server.getCacheFile(url);
        this.tempFile = new File(cacheFile.getParentFile(), cacheFile.getName() + ".download");
    }

    /** Answers one client from byte {@code offset} on; returns when all is sent or the source stops. */
    void serve(Socket socket, long offset, boolean rangeRequested) throws IOException {
        synchronized (lock) {
            if (stopped) {
                return;
            }
            clients.add(socket);
            startFetchIfNeeded();
            while (!headersKnown && error == null && !stopped) {
                waitLock();
            }
        }
        try {
            OutputStream out = socket.getOutputStream();
            long total;
            RandomAccessFile file;
            synchronized (lock) {
                if (!headersKnown) {
                    out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
                    return;
                }
                total = length;
                if (total > 0 && offset > available + total * DIRECT_FETCH_MARGIN && !finished) {
                    file = null;
                } else {
                    file = new RandomAccessFile(finished ? cacheFile : tempFile, "r");
                }
            }
            if (total >= 0 && offset >= total) {
                out.write(("HTTP/1.1 416 Range Not Satisfiable\r\nContent-Range: bytes */" + total
                        + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                if (file != null) {
                    file.close();
                }
                return;
            }
            out.write(responseHeaders(offset, total, rangeRequested).getBytes("UTF-8"));
            if (file == null) {
                copyFromOrigin(out, offset);
                return;
            }
            try {
                copyFromCache(file, out, offset);
            } finally {
                file.close();
            }
        } finally {
            synchronized (lock) {
                clients.remove(socket);
            }
        }
    }

    /** Stops the fetch and closes the clients. */
    void shutdown() {
        synchronized (lock) {
            stopped = true;
            if (connection != null) {
                connection.disconnect();
            }
            for (Socket client : clients) {
                try {
                    client.close();
                } catch (IOException ignored) {
                }
            }
            clients.clear();
            lock.notifyAll();
        }
    }

    private String responseHeaders(long offset, long total, boolean rangeRequested) {
        boolean partial = rangeRequested && total >= 0;
        StringBuilder sb = new StringBuilder(partial ? "HTTP/1.1 206 PARTIAL CONTENT\r\n" : "HTTP/1.1 200 OK\r\n");
        sb.append("Accept-Ranges: bytes\r\n");
        if (total >= 0) {
            sb.append("Content-Length: ").append(total - offset).append("\r\n");
        }
        if (partial) {
            sb.append("Content-Range: bytes ").append(offset).append('-').append(total - 1).append('/').append(total).append("\r\n");
        }
        if (mime != null) {
            sb.append("Content-Type: ").append(mime).append("\r\n");
        }
        return sb.append("Connection: close\r\n\r\n").toString();
    }

    private void copyFromCache(RandomAccessFile file, OutputStream out, long offset) throws IOException {
        byte[] buffer = new byte[8192];
        long position = offset;
        while (true) {
            long end;
            synchronized (lock) {
                while (available <= position && !finished && error == null && !stopped) {
                    waitLock();
                }
                if (available <= position) {
                    return;
                }
                end = available;
            }
            file.seek(position);
            while (position < end) {
                int read = file.read(buffer, 0, (int) Math.min(buffer.length, end - position));
                if (read == -1) {
                    return;
                }
                out.write(buffer, 0, read);
                position += read;
            }
            out.flush();
        }
    }

    private void copyFromOrigin(OutputStream out, long offset) throws IOException {
        HttpURLConnection direct = open(offset);
        try (InputStream in = direct.getInputStream()) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            direct.disconnect();
        }
    }

    private void startFetchIfNeeded() {
        if (fetcher != null) {
            return;
        }
        if (cacheFile.exists()) {
            length = cacheFile.length();
            available = length;
            headersKnown = true;
            finished = true;
            return;
        }
        fetcher = new Thread(this::fetch, "VideoCacheFetch");
        fetcher.setDaemon(true);
        fetcher.start();
    }

    private void fetch() {
        try {
            File dir = cacheFile.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("Can't make cache directory " + dir);
            }
            long start = tempFile.exists() ? tempFile.length() : 0;
            HttpURLConnection conn = open(start);
            int code = conn.getResponseCode();
            if (start > 0 && code == HttpURLConnection.HTTP_OK) {
                start = 0;
            } else if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                conn.disconnect();
                throw new IOException("Origin answered " + code + " for " + url);
            }
            long contentLength = conn.getContentLengthLong();
            int lastPercent = -1;
            try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(tempFile, "rw")) {
                out.setLength(start);
                out.seek(start);
                synchronized (lock) {
                    if (stopped) {
                        conn.disconnect();
                        return;
                    }
                    connection = conn;
                    length = contentLength < 0 ? -1 : start + contentLength;
                    mime = conn.getContentType();
                    available = start;
                    headersKnown = true;
                    lock.notifyAll();
                }
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    int percent;
                    synchronized (lock) {
                        if (stopped) {
                            return;
                        }
                        available += read;
                        percent = length > 0 ? (int) (available * 100 / length) : 0;
                        lock.notifyAll();
                    }
                    if (percent != lastPercent && percent < 100) {
                        lastPercent = percent;
                        server.notifyCacheAvailable(tempFile, url, percent);
                    }
                }
            }
            synchronized (lock) {
                if (stopped) {
                    return;
                }
                if (length >= 0 && available < length) {
                    throw new IOException("Origin closed at " + available + " of " + length + " bytes");
                }
                if (!tempFile.renameTo(cacheFile)) {
                    throw new IOException("Can't rename " + tempFile + " to " + cacheFile);
                }
                length = available;
                finished = true;
                lock.notifyAll();
            }
            server.notifyCacheAvailable(cacheFile, url, 100);
        } catch (IOException e) {
            Log.w(TAG, "Fetching " + url + " failed: " + e);
            synchronized (lock) {
                error = e;
                lock.notifyAll();
            }
            // A later request starts a new fetch that resumes the saved part.
            server.forget(url, this);
        } finally {
            synchronized (lock) {
                connection = null;
            }
        }
    }

    private HttpURLConnection open(long offset) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        if (offset > 0) {
            conn.setRequestProperty("Range", "bytes=" + offset + "-");
        }
        return conn;
    }

    private void waitLock() {
        try {
            lock.wait(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            stopped = true;
        }
    }
}
