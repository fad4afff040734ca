package com.melnodex.child.story.mvcache.proxy;

import android.text.TextUtils;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.mvcache.cache.MvCacheFile;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;

public class HttpGetProxy {


    /**
     * Tag passed to every Logger call in this class.
     */
    public static final String TAG = "Video_httpGetProxy";
    /**
     * Last non-empty path given to buildProxyUrl, before any rewriting.
     */
    private String originalUrl;
    /**
     * Remote endpoint filled in by buildProxyUrl and read by each handleRequest; remotePort stays
     * -1 when the URL has no explicit port, while remoteAddress then falls back to port 80.
     */
    private String host;
    private int remotePort = -1;
    private SocketAddress remoteAddress;

    /**
     * Bound to loopback in the constructor; stop closes it and sets it to null, which ends
     * acceptLoop.
     */
    private ServerSocket serverSocket = null;
    /**
     * Set to null by stop, which turns every cache helper below into a no-op.
     */
    private MvCacheFile cache;
    /**
     * Latest parsed upstream response. It belongs to the outer object, so it is shared with
     * whichever connection is running, and each handleRequest resets it before use.
     */
    private ProxyConfig.ResponseInfo proxyResponse = null;

    private CommonBean commonBean;
    private String requestUrl;

    // is continue play from last play
    private boolean continuePlay;

    /**
     * True only when the constructor bound the socket and started the accept thread; stop clears
     * it, and buildProxyUrl then returns URLs unchanged.
     */
    private boolean running = false;
    private String localHost;
    private int localPort;
    /**
     * Most recently accepted connection, replaced by the accept thread and closed by stop or
     * closeProxySockets.
     */
    private ProxyConnection connection = null;

    /**
     * Port 0 lets the system pick a free port and backlog 1 keeps the queue short; localPort is
     * read after binding so buildProxyUrl can embed it. Any failure leaves running false and no
     * accept thread.
     */
    public HttpGetProxy(MvCacheFile cache) {
        try {
            this.cache = cache;
            this.localHost = "127.0.0.1";
            this.serverSocket = new ServerSocket(0, 1, InetAddress.getByName(localHost));
            this.localPort = serverSocket.getLocalPort();
            Thread t = new Thread() {
                public void run() {
                    acceptLoop();
                }
            };
            t.start();
            running = true;
        } catch (Exception e) {
            running = false;
        }
    }

    /**
     * accept loop
     */
    private void acceptLoop() {
        // Runs until serverSocket is null or accept throws; closing the server socket in stop
        // makes accept throw, which lands in the catch and returns after closing the current
        // connection.
        while (true) {
            if (this.serverSocket != null) {
                Socket sock = null;
                try {
                    sock = this.serverSocket.accept();
                    Logger.info(TAG, "......after accept...........");
                    // Only one connection is served at a time: closing the previous client and
                    // upstream sockets makes that handler's blocking reads fail so its thread
                    // ends.
                    if (connection != null) {
                        Logger.info(TAG, "......close Sockets...........");
                        connection.closeSockets();
                    }
                    Logger.info(TAG, "......started...........");
                    // Captured in a final local so the new thread keeps handling this connection
                    // even after the field is replaced by a later accept.
                    final ProxyConnection current = new ProxyConnection(sock);
                    connection = current;
                    new Thread() {
                        public void run() {
                            current.handleRequest();
                        }
                    }.start();
                } catch (IOException e) {
                    if (connection != null) {
                        connection.closeSockets();
                        connection = null;
                    }
                    Logger.info(TAG, "......return...........");
                    return;
                } catch (Throwable throwable) {
                    if (connection != null) {
                        connection.closeSockets();
                        connection = null;
                    }
                    return;
                }
            } else {
                if (connection != null) {
                    connection.closeSockets();
                    connection = null;
                }
                Logger.info(TAG, "......break...........");
                break;
            }
        }
    }

    /**
     * Writes bytes into the cache entry for the configured bean; cachePos is the file offset where
     * they go.
     */
    public void appendToCache(byte[] bytes, int length, long cachePos) {
        if (cache != null) {
            cache.appendData(commonBean, bytes, length, cachePos);
        }

    }

    /**
     * Closes the current connection's sockets but keeps the reference and the server socket, so
     * the proxy keeps accepting.
     */
    public void closeProxySockets() {
        if (null != connection) {
            Logger.debug(TAG, "closeProxySockets");
            connection.closeSockets();
        }
    }


    /**
     * One accepted client, plus the upstream socket opened for its request.
     */
    private class ProxyConnection {
        private Socket clientSocket;
        private Socket remoteSocket = null;

        public ProxyConnection(Socket socket) {
            this.clientSocket = socket;
        }

        /**
         * close sockets
         */
        public void closeSockets() {
            // Each socket is set to null after closing so a repeated call skips it; close errors
            // are swallowed.
            try {
                if (clientSocket != null) {
                    clientSocket.close();
                    clientSocket = null;
                }
                if (null != remoteSocket) {
                    remoteSocket.close();
                    remoteSocket = null;
                }
            } catch (Exception e) {
            }
        }

        /**
         * handle http request
         * <p>
         * read the request from mediaplayer, send cached data to mediaplayer if a continued file exists;
         * request data from server, send the data from server to mediaplayer and cache it
         */
        public void handleRequest() {
            // 1.set parameter for 0

            byte[] bRequestBuffer = new byte[1024];
            // Upstream read buffer; the first read is parsed as the response header and may also
            // carry the start of the body.
            byte[] bServerBuffer = new byte[8192];

            HttpParser httpParser = null;
            ProxyConfig.RequestInfo requestInfo = null;
            // Clears any response left by an earlier connection so the end-of-stream checks start
            // fresh.
            proxyResponse = null;
            long currentReadSize = 0;
            long currentRangeHeaderOffset = 0L;
            boolean hasCacheFile = false;
            int readCount = 0;
            boolean isSendCacheFile = false;
            String currentRangeHeader = null;
            try {
                // 2.read request data from mediaplayer
                Logger.info(TAG, "<--------------begin request data--------------------->");
                Logger.info(TAG, "thread id:" + java.lang.Thread.currentThread().getId());
                // The parser gets both the remote and the local endpoint recorded by buildProxyUrl
                // and the constructor.
                httpParser = new HttpParser(host, remotePort, localHost, localPort);
                HttpGetProxy2 httpProxy = null;
                // Writes to the client go through this helper, and upstream connections use the
                // address from buildProxyUrl.
                httpProxy = new HttpGetProxy2(clientSocket, HttpGetProxy.this.remoteAddress);
                byte[] bRequestHeader = null;
                // file size reported by the response to a head request
                long headFileSize = 0L;
                // Reads until accumulateHeader returns a complete header (null means more bytes
                // are needed). HEAD requests are relayed and the loop waits for the next request
                // on the same client; a GET ends the loop. EOF before a full header leaves
                // requestInfo null.
                while (true) {
                    int len = clientSocket.getInputStream().read(bRequestBuffer);
                    if (len == -1) {
                        break;
                    }
                    Logger.debug(TAG, "\u8bfb\u53d6mediaplayer\u7684\u8bf7\u6c42\u5b57\u7b26\u4e32header\u4fe1\u606f");
                    bRequestHeader = httpParser.accumulateHeader(bRequestBuffer, len);
                    if (bRequestHeader == null) {
                        continue;
                    }
                    // read RequestInfo for parameter
                    requestInfo = httpParser.parseRequest(bRequestHeader);
                    if (requestInfo.isHead) {
                        Logger.info(TAG, "is head request");
                        remoteSocket = httpProxy.connectAndSend(requestInfo.request);
                        if (null != remoteSocket) {
                            len = remoteSocket.getInputStream().read(bServerBuffer);
                            if (len != -1) {
                                proxyResponse = httpParser.parseResponse(bServerBuffer, len);
                                if (proxyResponse != null) {
                                    // The size reported by the HEAD reply is kept to bound the
                                    // offset of a later GET on this connection.
                                    headFileSize = proxyResponse.duration;
                                    httpProxy.sendBytes(proxyResponse.head);
                                }
                            }
                        }
                        continue;
                    }
                    // A HEAD reply earlier on this connection reported a file size. When the
                    // following GET starts past that size, the offset is brought back to it
                    // before the request goes upstream.
                    if (headFileSize != 0 && headFileSize < requestInfo.rangeOffset) {
                        requestInfo.updateOffset(headFileSize);
                    }
                    break;
                }
                // Checked once, before contacting upstream, and decides whether the resume path
                // below runs.
                hasCacheFile = hasUnfinishedCache();
                Logger.info(TAG, "hasUnFinishCacheFile: " + hasCacheFile);

                // Null when the client closed before sending a complete non-HEAD request.
                if (null == requestInfo) {
                    closeSockets();
                    Logger.error(TAG, java.lang.Thread.currentThread().getId() + " request is null---->so close scokets and return ");
                    return;
                }
                // 3.read response data from server
                remoteSocket = httpProxy.connectAndSend(requestInfo.request);
                while (remoteSocket != null) {
                    // 读取服务器返回的字节流
                    readCount++;
                    // Stops once the tracked position reaches the response size; the position > 0
                    // guard keeps a response whose position is still 0 from counting as complete.
                    if (proxyResponse != null && proxyResponse.position > 0 &&
                            proxyResponse.position >= proxyResponse.size) {
                        Logger.debug(TAG, "read to content_length, total read size is:" + currentReadSize
                                + ", contentLength:" + proxyResponse.size + ", currentPosition:" + proxyResponse.position);
                        break;
                    }
                    // While isSendCacheFile is false each read is parsed as a response header;
                    // after that, reads are raw body bytes.
                    int len = remoteSocket.getInputStream().read(bServerBuffer);
                    if (len != -1) {
                        // 第一次请求，响应主体为二进制流，直接保存至SD在边转发至MEDIAPLAYER
                        if (!isSendCacheFile) {
                            // A null parse means the header was not recognised, so the next read
                            // is tried as a header again.
                            proxyResponse = httpParser.parseResponse(bServerBuffer, len);
                            if (proxyResponse == null) {
                                Logger.debug(TAG, java.lang.Thread.currentThread().getId() + "\uff1a\uff1afrom server get response is null, so continue next read server data");
                                continue;
                            }
                            // 1.send response header to mediaplayer
                            if (DataManager.getInstance().isResponseCheckEnabled()) {
                                if (!DataManager.getInstance().isResponseAccepted(proxyResponse.statusCode)) {
                                    if (remoteSocket != null) {
                                        remoteSocket.close();
                                        continue;
                                    }
                                }
                            }
                            Logger.debug(TAG, "send header to mediaplayer");
                            // The header always comes from this first upstream response, even when
                            // the body is later served from cache.
                            httpProxy.sendBytes(proxyResponse.head);
                            // 2.sent prebuffer data to mediaplayer
                            Logger.debug(TAG, "\u662f\u5426\u4e3a\u7eed\u64ad\u6587\u4ef6\uff1a" + continuePlay);
                            // Resume path: an unfinished cache exists and resumed playback was
                            // requested in configure.
                            if (hasCacheFile && continuePlay) {
                                Logger.info(TAG, "----------------->\u9700\u8981\u53d1\u9001\u9884\u52a0\u8f7d\u5230MediaPlayer");
                                // 2.1.第一步：先发送一部分本地视频
                                int prebufferBytes = httpProxy.sendPrebuffer(getCacheFile(), requestInfo.contentLength);
                                Logger.debug(TAG, java.lang.Thread.currentThread().getId() + " \u9884\u52a0\u8f7d\u7ed3\u675f\uff0c\u9884\u52a0\u8f7d\u5b57\u8282\u6570:" + prebufferBytes);

                                // 2.2.第二步：设置range重新访问服务器，发送数据至mediaplayer
                                if (prebufferBytes > 0) {
                                    // The upstream resume offset is the request offset plus the
                                    // cached bytes just sent, e.g. 50000 + 200000 gives a Range
                                    // starting at 250000.
                                    currentRangeHeaderOffset = requestInfo.contentLength + prebufferBytes;
                                    currentRangeHeader = httpParser.buildRangeRequest(requestInfo.request, (int) currentRangeHeaderOffset);
                                    Logger.info(TAG, currentRangeHeader);
                                    try {
                                        if (remoteSocket != null) {
                                            // the first response not close socket ,so close it
                                            remoteSocket.close();
                                            Logger.debug(TAG, java.lang.Thread.currentThread().getId() + " close---server socket----> ");
                                        }

                                    } catch (IOException eofException) {
                                        Logger.debug(TAG, java.lang.Thread.currentThread().getId() + " close---server socket----exception>" + eofException.getMessage());
                                    }

                                    if (proxyResponse != null) {
                                        Logger.debug(TAG, java.lang.Thread.currentThread().getId() + " sent cachefile to mediaplayer,loadcachefile start append!");
                                        // Reopens the cache for appending at the resume offset,
                                        // using the size from the first response as the total.
                                        loadCacheFile((int) currentRangeHeaderOffset, proxyResponse.duration);
                                    } else {
                                        Logger.debug(TAG, java.lang.Thread.currentThread().getId() + " sent cachefile to mediaplayer failed,response is null");
                                    }

                                    remoteSocket = httpProxy.connectAndSend(currentRangeHeader);

                                    // The ranged response replaces proxyResponse, so the
                                    // completion checks and cache offsets below follow its
                                    // position and size.
                                    proxyResponse = httpProxy.readAndForward(remoteSocket, httpParser);

                                    if (proxyResponse.body != null) {
                                        Logger.debug(TAG, java.lang.Thread.currentThread().getId() + " loadcachefile start append,save append first other data size:" + proxyResponse.body.length);
                                        // The first body chunk of the ranged response is written
                                        // at the resume offset, where the cache was opened for
                                        // append.
                                        appendToCache(proxyResponse.body, proxyResponse.body.length, currentRangeHeaderOffset);
                                        currentReadSize += proxyResponse.body.length;
                                        proxyResponse.position += proxyResponse.body.length;
                                    }
                                    // Clearing hasCacheFile and setting isSendCacheFile sends
                                    // every later read straight to the raw forwarding branch.
                                    hasCacheFile = false;
                                    isSendCacheFile = true;
                                    continue;
                                } else {
                                    // Nothing was prebuffered, so the normal first-response
                                    // handling below runs instead.
                                    hasCacheFile = false;
                                }
                            }

                            // 3.send response body data to mediaplayer and save cache data
                            if (proxyResponse.body != null) {
                                httpProxy.sendBytes(proxyResponse.body);
                                Logger.debug(TAG, java.lang.Thread.currentThread().getId() + " first request server,server sent video data " + proxyResponse.body.length + "  so create cache File!");
                                Logger.debug(TAG, "file size:" + proxyResponse.duration + ", curPos:" + proxyResponse.position);
                                createCacheFile(proxyResponse.body, proxyResponse.duration, proxyResponse.position);
                                currentReadSize += proxyResponse.body.length;
                                // Advanced so the next chunk is written right after these bytes.
                                proxyResponse.position += proxyResponse.body.length;
                            } else {
                                Logger.debug(TAG, java.lang.Thread.currentThread().getId() + " first request server,server no video data, so create empty cache File!");
                                createCacheFile(null, proxyResponse.duration, proxyResponse.position);
                            }

                            isSendCacheFile = true;
                            continue;
                        }

                        // Each raw chunk is forwarded and then appended at the current position,
                        // e.g. position 8000 and an 8192-byte read store bytes at 8000 and move
                        // position to 16192; a position of -1 means unknown and is left as is.
                        try {
                            httpProxy.sendChunk(bServerBuffer, len);
                            appendToCache(bServerBuffer, len, proxyResponse.position);
                            currentReadSize += len;
                            if (proxyResponse.position != -1) {
                                proxyResponse.position += len;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Logger.error(TAG, java.lang.Thread.currentThread().getId() + " appendCacheToFile---->Exception:" + ex.getMessage());
                            Logger.error(TAG, "\u4e00\u5171\u8bfb\u53d6\u4e86\uff1a" + currentReadSize + "\u5b57\u8282");
                            Logger.error(TAG, "\u4e00\u5171\u8bfb\u53d6\u4e86\uff1a" + readCount + "\u6b21");
                            Logger.error(TAG, requestInfo.request);
                            break;
                        }

                        if (proxyResponse == null) {
                            Logger.debug(TAG, java.lang.Thread.currentThread().getId() + " sentResponseHeader--proxyResponse is null?");
                            continue;
                        }
                    } else {
                        // Upstream closed the stream; the state is saved as finished or unfinished
                        // below.
                        Logger.debug(TAG, "read to the stream end, break, total read size is:" + currentReadSize);
                        break;
                    }
                }
                // 4.save the cache state and close the sockets
                if (proxyResponse != null) {
                    // Finished only when both values are positive and position has reached size,
                    // e.g. 5000000 of 5000000; anything short is saved as unfinished so a later
                    // request can resume it through hasUnfinishedCache.
                    if (proxyResponse.position >= proxyResponse.size && (proxyResponse.position > 0 && proxyResponse.size > 0)) {
                        Logger.debug(TAG, "end cache all,so save finish File size:" + proxyResponse.duration + ", currentPosition:" + proxyResponse.position);
                        finishCache();
                    } else {
                        Logger.debug(TAG, "end cache,so save unfinish File, total read size:" + currentReadSize + ", file size" + proxyResponse.position);
                        saveUnfinishedCache();
                    }
                } else {
                    Logger.debug(TAG, "proxyResponse is null or socket is except:,save unfinish File");
                    saveUnfinishedCache();
                }
                Logger.debug(TAG, "closeSockets");
                closeSockets();
            } catch (Exception ex) {
                Logger.error(TAG, java.lang.Thread.currentThread().getId() + " =http socket==Exception=======" + ex.getMessage());
                if (requestInfo != null) {
                    Logger.error(TAG, requestInfo.request);
                }
            }
            Logger.debug(TAG, "run return");
        }  // end of the handleRequest

    }

    /**
     * Starts the cache entry for the configured bean with the first body bytes (or none), the
     * total size and the starting offset.
     */
    public void createCacheFile(byte[] bytes, long size, long position) {
        if (cache != null) {
            cache.createCacheFile(commonBean, bytes, size, position);
        }
    }

    /**
     * Clearing cache first makes any handler still running stop writing to it; closing the server
     * socket makes the blocked accept throw, which ends acceptLoop.
     */
    public void stop() {
        running = false;
        cache = null;
        if (connection != null) {
            connection.closeSockets();
            connection = null;
        }
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            serverSocket = null;
        }
    }

    public String buildProxyUrl(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        originalUrl = path;
        if (!isRunning()) {
            return originalUrl;
        }
        requestUrl = originalUrl;
        URI uri = null;
        try {
            uri = URI.create(requestUrl);
        } catch (Exception e) {
            uri = null;
        }
        if (uri == null) {
            return null;
        }
        host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return null;
        } else {
            if (uri.getPort() != -1) {
                remoteAddress = new InetSocketAddress(host, uri.getPort());
                this.remotePort = uri.getPort();
                String s = host + ":" + uri.getPort();
                // String.replace swaps every occurrence of host:port, not only the one in the
                // authority.
                return requestUrl.replace(s, localHost + ":" + localPort);
            } else {
                this.remoteAddress = new InetSocketAddress(host, 80);
                this.remotePort = -1;
                // Without an explicit port the host alone is replaced, and upstream connections
                // use port 80.
                return requestUrl.replace(host, localHost + ":" + localPort);
            }
        }
    }

    /**
     * Unfinished cache file for the configured bean, or null after stop.
     */
    public File getCacheFile() {
        if (cache != null) {
            return cache.getUnfinishFile(commonBean);
        }
        return null;
    }

    /**
     * The caller passes the byte offset where appending resumes, along with the total file size.
     */
    public void loadCacheFile(int prebufferBytes, long size) {
        if (cache != null) {
            cache.openCacheForAppend(commonBean, prebufferBytes, size);
        }
    }

    /**
     * Marks the bean's cache entry complete; called only when the tracked position has reached the
     * size.
     */
    public void finishCache() {
        if (cache != null) {
            cache.saveFinishCache(commonBean);
        }
    }

    /**
     * Keeps the partial cache for the bean so a later request can resume it.
     */
    public void saveUnfinishedCache() {
        if (cache != null) {
            cache.saveUnfinishCache(commonBean);
        }
    }

    /**
     * Must be called before the client's request is handled, since the bean keys every cache call
     * and continuePlay enables the prebuffer path.
     */
    public void configure(CommonBean bean, boolean continuePlay) {
        commonBean = bean;
        this.continuePlay = continuePlay;
    }

    public boolean isRunning() {
        return running;
    }

    public CommonBean getCommonBean() {
        return commonBean;
    }

    /**
     * False after stop, which also turns off the resume path in handleRequest.
     */
    public boolean hasUnfinishedCache() {
        if (cache != null) {
            return cache.hasUnfinishCache(commonBean);
        }
        return false;
    }
}
