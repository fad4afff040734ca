/*
 * Loads the app configuration: first the JSON cached in preferences under CONFIG_JSON_KEY, then a
 * fresh copy from the server, caching each usable response. When the remote answer is null or the
 * request fails, a background task tries three fixed fallback IPs in turn and keeps the first body
 * that parses. Applying a config hands its "quitad" object to QuitAdManager. load() also sends a
 * separate update query and may show an update popup over the main activity.
 */
package com.melnodex.child.story.config;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.http.HttpClient2;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.mgr.QuitAdManager;
import com.melnodex.child.story.ui.view.popup.UpdatePopup;
import com.melnodex.core.thread.ThreadPool;
import com.melnodex.core.utils.StringUtils;
import org.json.JSONObject;

/**
 * 配置类，从网络获取配置
 */
public class AppConfig {
    private final static String CONFIG_JSON_KEY = "DUO_CONFIG_JSON";

    /**
     * Shared, mutable static instances that start with each class's own defaults.
     */
    public static ServerConfig SERVER_CONF = new ServerConfig();
    public static TimeLimitConfig TIME_LIMIT_CONF = new TimeLimitConfig();
    public static AdConfig AD_CONF = new AdConfig();

    public static DomainConfig GAME_BANNER_CONF = new DomainConfig();

    /**
     * The cached config is applied synchronously before any request is queued, so it is in effect
     * even if the network never answers.
     */
    public static void load() {
        String localConf = PrefUtils.loadString(CONFIG_JSON_KEY);
        if (!StringUtils.isEmpty(localConf)) {
            parseConfig(localConf, true);
        }
        RequestParams params = ServerApi.getConfigParams();

        // 取完本地再取网络
        JsonRequestFactory.createJsonObjectRequest().enqueueCacheable(params, new NetworkCallbacks.EmptyResultListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                // Handled as local data: isValidConfig gets fromLocal true, and the same JSON is
                // written back to preferences.
                if (json != null) {
                    PrefUtils.saveString(CONFIG_JSON_KEY, json.toString());
                    isValidConfig(json, true);
                }
            }
        }, false, new NetworkCallbacks.RemoteListener<JSONObject>() {
            @Override
            public void onRemote(JSONObject json) {
                // A null remote body fails isValidConfig and starts the IP fallback; any non-null
                // object is applied and saved.
                if (isValidConfig(json, false)) {
                    PrefUtils.saveString(CONFIG_JSON_KEY, json.toString());
                } else {
                    fallbackToDefaultIps();
                }
            }

            @Override
            public void onRemoteEmpty() {

            }
        }, new NetworkCallbacks.ErrorListener() {
            @Override
            public void onError(HttpResult result) {
                // A request error takes the same fallback path as an unusable remote answer.
                fallbackToDefaultIps();
            }
        });
        // a newer version of the app is offered over the main screen
        JsonRequestFactory.createJsonObjectRequest().enqueueRemote(ServerApi.getAppUpdate(), new NetworkCallbacks.EmptyRemoteListener<JSONObject>() {
            @Override
            public void onRemote(JSONObject json) {
                MainActivity main = MainActivity.Instance;
                // optInt gives 0 for a missing "ver", so such a reply never shows the popup; e.g.
                // ver 12 against VERSION 11, with a live main activity and a vername other than
                // the ignored one, shows it.
                if (json != null && json.optInt("ver") > AppEnvironment.VERSION && main != null
                        && !json.optString("vername").equals(PrefUtils.getString("ignore_update_version", ""))) {
                    new UpdatePopup(main, json.optString("content"), json.optString("url"), json.optString("vername"),
                            json.optLong("size")).show(main.getWindow().getDecorView());
                }
            }
        }, null);
    }


    /**
     * Returns false for empty text or text that is not a JSON object; otherwise applies the object
     * and returns what isValidConfig returns.
     */
    private static boolean parseConfig(String localConf, boolean fromLocal) {
        if (StringUtils.isEmpty(localConf)) {
            return false;
        }
        JSONObject obj;
        try {
            obj = new JSONObject(localConf);
        } catch (Exception e) {
            return false;
        }
        return isValidConfig(obj, fromLocal);
    }

    static void fallbackToDefaultIps() {
        fetchFromDefaultIps();
    }

    /**
     * Returns false only for null; for any object it passes the "quitad" part, which optJSONObject
     * makes null when absent, along with fromLocal to QuitAdManager, then returns true.
     */
    private static boolean isValidConfig(final JSONObject preObj, final boolean fromLocal) {
        if (preObj == null) {
            return false;
        }
        // the quit screen's app picks: fetched again when their "sig" changed
        QuitAdManager.getInstance().update(preObj.optJSONObject("quitad"), fromLocal);
        return true;
    }

// 依次从默认ip获取配置，成功后保存
    private static void fetchFromDefaultIps() {
        // Runs on a pool thread because HttpClient2.getContent returns the response body
        // synchronously.
        ThreadPool.execute(ThreadPool.TaskType.IMMEDIATELY, new Runnable() {
            @Override
            public void run() {
                String[] ips = {ServerConfig.DEF_IP_1, ServerConfig.DEF_IP_2, ServerConfig.DEF_IP_3};
                final int len = ips.length;
                // Order is DEF_IP_1, then 2, then 3, stopping at the first body that parses as a
                // JSON object; if all three fail nothing is saved and the previously applied
                // config stays.
                for (int i = 0; i < len; ++i) {
                    final String ip = ips[i];
                    final String tmpUrl = ServerApi.getConfigParamsByIp(ip).getUrl();
                    String result = HttpClient2.getContent(tmpUrl);
                    if (parseConfig(result, false)) {
                        PrefUtils.saveString(CONFIG_JSON_KEY, result);
                        break;
                    }
                }
            }
        });
    }



    private static final String SAVE_BUY_CONFIG_KEY = "SAVE_BUY_CONFIG";
    private static final String NEED_BUY_CONFIG_KEY = "NEED_BUY_CONFIG";
}
