/*
 * Static HTTP helpers on two stacks: HttpURLConnection for openStream, downloadFile and connect
 * with its two wrappers, and Apache DefaultHttpClient for getBytes, the fetch methods and
 * postForm, each making a new client per call. downloadFile reads through openStream, and
 * fetchString and fetchStringWithCharset both funnel into fetchWithRequest. Failures are caught
 * and turned into null or false instead of being thrown. connect takes its timeouts from the
 * public static fields, so changing them affects every later call.
 */
package com.melnodex.child.story.base.http;

import android.util.Log;

import com.melnodex.base.io.IoUtils;
import com.melnodex.base.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Objects;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtil {

    private static final String TAG = "HttpUtil";

    public static final byte[] CRLF = new byte[]{13, 10};
    /**
     * How many times connect tries to create a connection object.
     */
    public static final int CONNECT_TRY = 3;
    public static boolean NEED_HOST_RESOVLING = false;

    /**
     * Read by connect each time it is called, in milliseconds as setConnectTimeout and
     * setReadTimeout take them.
     */
    public static int SOCKET_CONNECT_TIMEOUT = 8000;
    public static int SOCKET_READ_TIMEOUT = 30000;


    /**
     * Returns true only after the whole stream is copied and flushed. An existing file at local is
     * deleted and recreated; parent folders are made only when the file was absent. Any exception
     * returns false and leaves whatever was already written.
     */
    public static boolean downloadFile(String url, String local, boolean allowGzip, int connectTimeout, int readTimeout) {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = openStream(url, allowGzip, connectTimeout, readTimeout);
            if (is != null) {
                File file = new File(local);
                if (file.exists()) {
                    file.delete();
                } else {
                    String path = file.getParent();
                    File f = new File(path);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                }
                file.createNewFile();
                os = new FileOutputStream(file);
                int size;
                byte[] buffer = new byte[4096];
                // Stops when read returns 0 or -1.
                while ((size = is.read(buffer)) > 0) {
                    os.write(buffer, 0, size);
                }
                os.flush();
                return true;
            }
        } catch (Exception e) {

        } finally {
            // Both streams are closed here on every path, output first; a close failure is
            // ignored.
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }

        }
        return false;
    }

    /**
     * Gzip is only requested when allowGzip is set, but the body is unwrapped whenever the server
     * answers with gzip encoding. A readTimeout of zero or less keeps the default. Returns null on
     * any failure.
     */
    public static InputStream openStream(String url, boolean allowGzip, int connectTimeout, int readTimeout) {
        try {
            URL urlObj = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) urlObj.openConnection();
            if (allowGzip) {
                urlConnection.setRequestProperty("Accept-Encoding", "gzip");
            }
            urlConnection.setConnectTimeout(connectTimeout);
            if (readTimeout > 0) {
                urlConnection.setReadTimeout(readTimeout);
            }
            // getContentEncoding opens the connection, so every request property and timeout must
            // be set before this line.
            if ("gzip".equalsIgnoreCase(urlConnection.getContentEncoding())) {
                return new GZIPInputStream(urlConnection.getInputStream());
            }
            return urlConnection.getInputStream();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        return null;
    }

    /**
     * openConnection only creates the connection object without network traffic, so the loop
     * retries only when building the URL or connection throws and stops at the first success; a
     * malformed URL fails all three tries and gives null. A null url throws NullPointerException
     * at once.
     */
    public static HttpURLConnection connect(String urlStr, long pos, InetSocketAddress proxy) {
        Objects.requireNonNull(urlStr, "parameter url is null!");
        HttpURLConnection ret = null;
        for (int i = 0; i < CONNECT_TRY; i++) {
            if (ret != null) {
                break;
            }
            try {
                URL url = new URL(urlStr);
                if (proxy == null) {
                    ret = (HttpURLConnection) url.openConnection();
                } else {
                    Logger.info(TAG, "proxy: " + proxy);
                    ret = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, proxy));
                    ret.setDoInput(true);
                }
                // Asks for the body from byte pos on: pos 1024 sends bytes=1024-; zero or less
                // sends no range.
                if (pos > 0) {
                    String property = "bytes=" + pos + "-";
                    ret.setRequestProperty("RANGE", property);
                }
                ret.setConnectTimeout(SOCKET_CONNECT_TIMEOUT);
                ret.setReadTimeout(SOCKET_READ_TIMEOUT);
            } catch (Exception e) {
                Logger.error(TAG, e);
                ret = null;
            }
        }
        return ret;
    }

    /**
     * 获得指定URL的byte数组
     */
    public static byte[] getBytes(String urlStr) {
        HttpClient httpclient = null;
        HttpResponse response;
        byte[] data = null;
        try {
            httpclient = new DefaultHttpClient();
            /** 获得HttpResponse对象 */

            response = httpclient.execute(new HttpGet(urlStr));
            /** 判断HTTP response是否正常返回 */
            StatusLine sl = response.getStatusLine();
            if (sl != null && sl.getStatusCode() == 200) {

                /** 取得的到的URL内容 */
                HttpEntity entity = response.getEntity();
                if (null != entity) {
                    data = IoUtils.readBytes(entity.getContent());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    public static HttpURLConnection openConnection2(String urlStr) {
        return connect(urlStr, 0, null);
    }

    public static HttpURLConnection openConnectionViaProxy(String url, InetSocketAddress proxy) {
        return connect(url, 0, proxy);
    }

    /**
     * 获得指定URL的内容
     */
    public static String fetchString(String urlStr) {
        HttpRequest request = new HttpRequest(urlStr);
        return fetchWithRequest(request);
    }

    /**
     * stream is volatile so another thread can see the entity stream while fetchWithRequest reads
     * it; it is set only during that read.
     */
    public static class HttpRequest {
        public HttpRequest(String url) {
            this.url = url;
            this.charset = "utf-8";
        }

        public HttpRequest(String url, String charSet) {
            this.url = url;
            this.charset = charSet;
        }

        public volatile InputStream stream;
        public String url;
        public String charset;
    }

    public static String fetchStringWithCharset(String urlStr, String charset) {
        return fetchWithRequest(new HttpRequest(urlStr, charset));
    }

    /**
     * A null request or any non-200 status gives null; the body is decoded with the request's
     * charset.
     */
    public static String fetchWithRequest(HttpRequest request) {
        if (request == null) {
            return null;
        }
        String strResult = null;
        HttpClient httpclient = null;
        InputStream is;
        HttpResponse response;
        httpclient = new DefaultHttpClient();
        try {
            response = httpclient.execute(new HttpGet(request.url));
            /** 判断HTTP response是否正常返回 */
            StatusLine sl = response.getStatusLine();
            if (sl != null && sl.getStatusCode() == 200) {

                /** 取得的到的URL内容 */
                HttpEntity entity = response.getEntity();
                if (null != entity) {
                    is = entity.getContent();
                    request.stream = is;
                    strResult = IoUtils.readString(is, request.charset);
                    request.stream = null;
                    is.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return strResult;
    }


    /**
     * The parameters are sent as a UTF-8 form body. A 200 response is returned with its entity
     * still unread for the caller to consume; any other status or failure gives null.
     */
    public static HttpResponse postForm(String url, List<NameValuePair> params) {
        UrlEncodedFormEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(params, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(entity);
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(httpPost);

            if (response.getStatusLine().getStatusCode() == 200) {
                Log.i("http", "httpclient");
                return response;
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
