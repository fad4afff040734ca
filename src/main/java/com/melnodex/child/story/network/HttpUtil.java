/*
 * Builds HttpURLConnection objects, directly or through an HTTP proxy, with fixed connect and read
 * timeouts and an optional open-ended Range header. It only creates and configures the connection;
 * connecting is left to the caller, as HttpProvider does.
 */
package com.melnodex.child.story.network;

import com.melnodex.base.log.Logger;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Objects;

public class HttpUtil {

    private static final String TAG = "HttpUtil";
    public static final byte[] CRLF = {
            '\r', '\n'
    };
    /**
     * Public and not final, so a change affects every connection opened afterwards; values are in
     * milliseconds.
     */
    public static int SOCKET_CONNECT_TIMEOUT = 15000;
    public static int SOCKET_READ_TIMEOUT = 30000;
    public static final int CONNECT_TRY = 3;

    public static HttpURLConnection openConnection(String strUrl, long startPos,
            InetSocketAddress proxy) {
        Objects.requireNonNull(strUrl, "parameter url is null!");
        HttpURLConnection conn = null;
        // Makes up to CONNECT_TRY attempts, but once a connection object exists the remaining
        // passes do nothing. A URL that cannot be parsed fails every time, and null is returned.
        for (int i = 0; i < CONNECT_TRY; i++) {
            if (null == conn) {
                try {
                    URL url = new URL(strUrl);
                    if (null == proxy){
                        Logger.verbose(TAG,"proxy null");
                        conn = (HttpURLConnection) url.openConnection();
                    }
                    else {
                        Logger.verbose(TAG,"proxy: "+proxy);
                        conn = (HttpURLConnection) url
                                .openConnection(new Proxy(Proxy.Type.HTTP, proxy));
                        conn.setDoInput(true);
                    }
                    // startPos 500 sends bytes=500-; zero or a negative value sends no Range.
                    if (startPos > 0) {
                        conn.setRequestProperty("RANGE", "bytes=" + startPos + "-");
                    }

                    conn.setConnectTimeout(SOCKET_CONNECT_TIMEOUT); // 设定连接的等待时间
                    conn.setReadTimeout(SOCKET_READ_TIMEOUT); // 设定读取的等待时间
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    conn = null;
                }
            }
        }
        return conn;
    }

    public static HttpURLConnection openUrl(String strUrl) {
        return openConnection(strUrl, 0, null);
    }

    public static HttpURLConnection openViaProxy(String strUrl, InetSocketAddress proxy) {
        return openConnection(strUrl, 0, proxy);
    }

}
