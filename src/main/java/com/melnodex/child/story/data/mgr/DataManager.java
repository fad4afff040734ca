/*
 * Holds one JSON object describing the user's data plan, loaded from preferences on first use and
 * written back there on each save, and answers status questions from it. The checks build on each
 * other: hasFlowPackage gates isSubscribed, isOverflow and isOpen, and isOpen together with a
 * stored proxy host, a stored proxy port and a mobile-only network gates isProxyEnabled.
 * wrapRequest and openConnection use that answer to send a request either through an HTTP proxy
 * built from the stored host, port and extra headers, or directly. refresh and saveFlowPackage
 * replace the object under the instance lock.
 */
package com.melnodex.child.story.data.mgr;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.base.http.HttpClient2;
import com.melnodex.child.story.util.NetworkStateUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 电信流量包月：保存开通的流量包（服务器返回的 "flowpkg" 对象），并在流量包可用且使用移动网络时让请求走运营商代理。
 * The package object keeps: status (200 = opened), phone, productid, unsub (1 = unsubscribed,
 * still valid this month), overflow (1 = monthly cap reached), and for the free-data proxy
 * proxyhost, proxyport and proxyheaders (an object of extra request headers).
 */
public class DataManager {
    private static final String PREF_KEY = "flow_package";
    private static final int STATUS_OPEN = 200;

    /**
     * 后台是否对用户开放流量包订购
     */
    public static boolean IsOpenToUser = false;

    private static DataManager instance;

    private JSONObject flowPackage = new JSONObject();

    /**
     * The stored state is read once here; preference changes made later are only seen after
     * refresh.
     */
    private DataManager() {
        refresh();
    }

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * 重新读取保存的流量包状态
     */
    public synchronized void refresh() {
        String saved = PrefUtils.getString(PREF_KEY, "");
        JSONObject json = null;
        if (saved != null && !saved.isEmpty()) {
            try {
                json = new JSONObject(saved);
            } catch (JSONException e) {
                json = null;
            }
        }
        // Missing or unparsable data leaves an empty object, so every status check answers false,
        // getPlanId gives 0 and getPhone gives an empty string.
        flowPackage = json == null ? new JSONObject() : json;
    }

    /**
     * 保存流量包
     *
     * @param merge true 时把 data 的字段并入已保存的流量包，false 时替换
     */
    public synchronized void saveFlowPackage(JSONObject data, boolean merge) {
        if (data == null) {
            return;
        }
        // With merge, the current object itself gains data's keys, overwriting keys it already has
        // and keeping the rest; without merge only data's keys remain. For example, {status:200,
        // overflow:1} merged with {overflow:0} becomes {status:200, overflow:0}.
        JSONObject json = merge ? flowPackage : new JSONObject();
        try {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                json.put(key, data.get(key));
            }
        } catch (JSONException e) {
            return;
        }
        flowPackage = json;
        // Persists the whole resulting object, so the next refresh restores exactly this state.
        PrefUtils.putString(PREF_KEY, json.toString());
    }

    /**
     * 已开通流量包（含已退订但本月仍有效的）
     */
    public synchronized boolean hasFlowPackage() {
        return flowPackage.optInt("status", 0) == STATUS_OPEN;
    }

    /**
     * 已开通且未退订
     */
    public synchronized boolean isSubscribed() {
        return hasFlowPackage() && flowPackage.optInt("unsub", 0) != 1;
    }

    /**
     * 本月流量已达上限，流量包暂不可用
     */
    public synchronized boolean isOverflow() {
        return hasFlowPackage() && flowPackage.optInt("overflow", 0) == 1;
    }

    /**
     * 流量包可用：已开通且未达上限
     */
    public synchronized boolean isOpen() {
        // An unsubscribed package still counts as open. Status 200 with unsub 1 and overflow 0
        // gives true, while overflow 1 gives false whatever unsub is.
        return hasFlowPackage() && !isOverflow();
    }

    public synchronized int getPlanId() {
        return flowPackage.optInt("productid", 0);
    }

    public synchronized String getPhone() {
        return flowPackage.optString("phone", "");
    }

    /**
     * 移动网络下可直接播放（流量包可用时不必提示流量）
     */
    public boolean isMobilePlayAllowed() {
        return isOpen();
    }

    /**
     * 当前请求是否走运营商免流代理：流量包可用、代理已配置且只连着移动网络
     */
    public boolean isProxyEnabled() {
        synchronized (this) {
            // The stored configuration is checked under the lock, and the network check runs after
            // the lock is released.
            if (!isOpen() || getProxyHost().isEmpty() || getProxyPort() <= 0) {
                return false;
            }
        }
        return NetworkStateUtil.isMobileOnly();
    }

    public synchronized String getProxyHost() {
        return flowPackage.optString("proxyhost", "");
    }

    public synchronized int getProxyPort() {
        return flowPackage.optInt("proxyport", 0);
    }

    /**
     * 经代理请求 host 时要加的请求头；没有时为null
     */
    public synchronized HashMap<String, String> getProxyHeaders(String host) {
        JSONObject headers = flowPackage.optJSONObject("proxyheaders");
        if (headers == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = headers.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each value is taken as text through optString, whatever its JSON type.
            map.put(key, headers.optString(key, ""));
        }
        return map;
    }

    private Proxy getProxy() {
        // Built fresh on each call from the stored host and port; callers only reach it after
        // isProxyEnabled has found both set.
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(getProxyHost(), getProxyPort()));
    }

    /**
     * 让 client 经代理发送请求
     */
    public HttpClient2 wrapRequest(HttpClient2 client, String url) {
        // A null client comes back as null. When the proxy is not enabled the client is returned
        // untouched, keeping any proxy it already had.
        if (client != null && isProxyEnabled()) {
            client.setProxy(getProxy(), getProxyHeaders(hostOf(url)));
        }
        return client;
    }

    /**
     * 打开连接：代理可用时经代理（带代理请求头），否则直连
     */
    public HttpURLConnection openConnection(String url) throws IOException {
        // The direct path opens a plain connection with no extra headers and no timeouts set.
        if (!isProxyEnabled()) {
            return (HttpURLConnection) new URL(url).openConnection();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection(getProxy());
        HashMap<String, String> headers = getProxyHeaders(hostOf(url));
        if (headers != null) {
            for (String key : headers.keySet()) {
                conn.setRequestProperty(key, headers.get(key));
            }
        }
        return conn;
    }

    /**
     * 下载请求成功（含断点续传的206）
     */
    public boolean isSuccessResponse(int code) {
        return code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL;
    }

    /**
     * 经代理失败后是否继续经代理重试：连接失败和服务器错误可重试，4xx 表示代理拒绝（未授权、超额），改为直连
     */
    public boolean shouldRetry(int code) {
        // Example: -1 or 0 for a connection failure, and 503, give true, while 403 gives false;
        // 2xx and 3xx also give true.
        return code < 400 || code >= 500;
    }

    /**
     * 视频代理是否检查经运营商代理返回的状态
     */
    public boolean isResponseCheckEnabled() {
        return isProxyEnabled();
    }

    public boolean isResponseAccepted(int code) {
        return isSuccessResponse(code);
    }

    private static String hostOf(String url) {
        try {
            return new URL(url).getHost();
        } catch (IOException e) {
            return "";
        }
    }
}
