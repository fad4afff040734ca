/*
 * Performs blocking HTTP requests through HttpURLConnection and turns every outcome into an
 * HttpResult instead of throwing. get and postForm both go through send, which applies the
 * instance's proxy, proxy headers and timeout, writes a form body when one is given, and reads the
 * whole reply into memory only for a 2xx status. The static helpers use a fresh default client or
 * a bare connection, so they never see a proxy set on an instance. setProxy and setTimeout change
 * fields that later calls on the same instance share, so they must come before the request they
 * should affect.
 */
package com.melnodex.child.story.base.http;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Plain HttpURLConnection client: GET, form POST and redirect lookup, each answered with an
 * {@link HttpResult} (success and data only for a 2xx reply, otherwise the status code, or -1 when
 * the connection failed, with the reason in url).
 */
public class HttpClient2 {
    /**
     * Fifteen seconds; used by new instances and, always, by resolveRedirect, which has no
     * instance.
     */
    private static final int DEFAULT_TIMEOUT = 15000;

    private int timeout = DEFAULT_TIMEOUT;
    private java.net.Proxy proxy;
    private java.util.Map<String, String> proxyHeaders;

    /** Sends the requests through an HTTP proxy, adding the given headers (either may be null). */
    public void setProxy(java.net.Proxy proxy, java.util.Map<String, String> headers) {
        this.proxy = proxy;
        this.proxyHeaders = headers;
    }

    /** Connect and read timeout, in milliseconds. */
    public void setTimeout(long timeoutMs) {
        // Clamps the value into 1..Integer.MAX_VALUE before the int cast. A value of 0 or below
        // becomes 1, because HttpURLConnection reads a timeout of 0 as waiting forever. A value of
        // 3_000_000_000 becomes Integer.MAX_VALUE instead of wrapping to a negative int.
        this.timeout = (int) Math.max(1, Math.min(Integer.MAX_VALUE, timeoutMs));
    }

    public HttpResult get(String url) {
        // A null body is what makes send issue a GET.
        return send(url, null);
    }

    /** POSTs the fields as application/x-www-form-urlencoded (UTF-8). */
    public HttpResult postForm(String url, List<NameValuePair> params) {
        StringBuilder body = new StringBuilder();
        // A null or empty list still produces a POST, with a zero-length body.
        if (params != null) {
            for (NameValuePair p : params) {
                // Entries without a name are dropped, and encode sends a null value as an empty
                // string, so ("a","1 2"),("b",null) gives a=1+2&b=.
                if (p == null || p.getName() == null) {
                    continue;
                }
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(encode(p.getName())).append('=').append(encode(p.getValue()));
            }
        }
        return send(url, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The body of a GET as UTF-8 text; null when the request fails. */
    public static String getContent(String url) {
        return new HttpClient2().get(url).getText();
    }

    /**
     * Asks url without following redirects and returns the Location it redirects to; null when
     * the reply is not a redirect or the request fails.
     */
    public static String resolveRedirect(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Without this the connection would follow the redirect itself and report the final
            // status, so no 3xx and no Location would be seen.
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(DEFAULT_TIMEOUT);
            conn.setReadTimeout(DEFAULT_TIMEOUT);
            int code = conn.getResponseCode();
            // Any 3xx returns the Location header as sent; when the header is absent the result is
            // null.
            if (code >= 300 && code < 400) {
                return conn.getHeaderField("Location");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    private HttpResult send(String url, byte[] postBody) {
        HttpResult result = new HttpResult();
        result.url = url == null ? "" : url;
        long start = System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) (proxy == null ? new URL(url).openConnection()
                    : new URL(url).openConnection(proxy));
            // Proxy headers are added whenever they are set, even when no proxy is.
            if (proxyHeaders != null) {
                for (java.util.Map.Entry<String, String> h : proxyHeaders.entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            if (postBody != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Declares the exact body length, so the body is streamed with a Content-Length
                // instead of being buffered; writing a different number of bytes would make the
                // request fail.
                conn.setFixedLengthStreamingMode(postBody.length);
                OutputStream out = conn.getOutputStream();
                out.write(postBody);
                out.close();
            }
            int code = conn.getResponseCode();
            result.code = code;
            result.type = conn.getContentType() == null ? "" : conn.getContentType();
            // Only 2xx replies have their body read; for any other status data stays unset and
            // only the status message is kept.
            if (code >= 200 && code < 300) {
                InputStream in = conn.getInputStream();
                result.data = readAll(in);
                result.totalSize = result.loadedSize = result.data.length;
                result.success = true;
            } else {
                result.message = conn.getResponseMessage() == null ? "" : conn.getResponseMessage();
            }
        } catch (Exception e) {
            // -1 marks a failure with no HTTP status, such as a bad URL, a connect or read
            // timeout, or an I/O error. url is replaced by the exception class name, so the
            // requested address is not kept in the result.
            result.code = -1;
            result.message = e.toString();
            result.url = e.getClass().getSimpleName() + " catched!";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // Runs on every path, so durationMs covers failed requests too.
            result.durationMs = System.currentTimeMillis() - start;
        }
        return result;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        try {
            // Reads until read returns -1 at end of stream, and the stream is closed even if a
            // read throws.
            for (int n; (n = in.read(buf)) > 0; ) {
                os.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        return os.toByteArray();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
