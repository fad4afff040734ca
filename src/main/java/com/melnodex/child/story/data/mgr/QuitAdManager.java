/*
 * Keeps a list of app ads, each a picture URL and a package name, and picks one at random,
 * preferring apps that are not installed. update is driven by a config JSON. It sets enabled from
 * "enable", loads the last saved list from preferences once, and fetches a fresh list when the
 * config's "sig" differs from the signature of the list in hand and no fetch is already running.
 * applyAdList saves each raw response to preferences and replaces the in-memory list. That
 * response is also what the cache load reads back.
 */
package com.melnodex.child.story.data.mgr;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.base.utils.AppLauncher;
import com.melnodex.child.story.App;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.JsonParser;
import com.melnodex.child.story.data.parser.ListParsers;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 退出时应用推荐
 */
public class QuitAdManager {

    private static QuitAdManager instance = new QuitAdManager();
    /**
     * Stays false until update sees enable == 1; while false, pickRandomAd returns null.
     */
    private boolean enabled = false;
    private PagedList<QuitAd> quitAds = new PagedList<QuitAd>();
    private String spKey = "key_sp_quit_ad_list";
    /**
     * The "sig" of the last applied list. update compares the config's sig against it to decide
     * whether to fetch.
     */
    private String signature = "";
    private boolean requesting;
    /**
     * Guards loadCached so preferences are read at most once per instance.
     */
    private boolean loaded;

    private void applyAdList(JSONObject json) {
        if (json == null) {
            return;
        }
        // The raw JSON is saved before parsing, so a later loadCached restores exactly this
        // response.
        PrefUtils.putString(this.spKey, json.toString());
        this.signature = JsonUtils2.getString(json, "sig", "");
        PagedList parsed = ListParsers.parseByKey(json, "list", new JsonParser<QuitAd>() {

            @Override
            public QuitAd parse(JSONObject item) throws JSONException {
                if (item == null) {
                    return null;
                }
                QuitAd quitAd = new QuitAd();
                quitAd.picUrl = JsonUtils2.getString(item, "pic", "");
                quitAd.pkgName = JsonUtils2.getString(item, "pkg", "");
                // Items missing either the picture or the package are returned as null instead of
                // a QuitAd.
                if (StringUtils.isEmpty(quitAd.picUrl) || StringUtils.isEmpty(quitAd.pkgName)) {
                    return null;
                }
                return quitAd;
            }

            @Override
            public JSONObject serialize(QuitAd quitAd) {
                return null;
            }
        });
        // Replaces the current list, so a fresh response drops the cached one.
        this.quitAds = parsed;
    }

    private void loadCached() {
        if (!this.loaded) {
            this.loaded = true;
            String string = PrefUtils.getString(this.spKey);
            if (!StringUtils.isEmpty(string)) {
                try {
                    // A malformed cached string throws here and is ignored, leaving the list as it
                    // was.
                    applyAdList(new JSONObject(string));
                } catch (Exception ignored) {
                }
            }
        }
    }

    public static QuitAdManager getInstance() {
        return instance;
    }

    public QuitAd pickRandomAd() {
        if (!isEnabled() || this.quitAds == null || this.quitAds.size() == 0) {
            return null;
        }
        PagedList candidates = new PagedList();
        Iterator it = this.quitAds.iterator();
        while (it.hasNext()) {
            QuitAd quitAd = (QuitAd) it.next();
            // Keeps non-null ads whose package is set and not installed on the device.
            if (!(quitAd == null || StringUtils.isEmpty(quitAd.pkgName) || AppLauncher.isInstalled(App.getApplicationInstance(), quitAd.pkgName))) {
                candidates.add(quitAd);
            }
        }
        if (candidates.size() > 0) {
            // Math.random is in [0,1), so the index runs from 0 to size-1; with 3 candidates and
            // 0.7 it is (int) 2.1 = 2.
            return (QuitAd) candidates.get((int) (Math.random() * ((double) candidates.size())));
        }
        // When every ad's app is installed, any ad from the full list may be returned. For
        // example, 3 ads with all 3 apps installed still yields one of them.
        return (QuitAd) this.quitAds.get((int) (Math.random() * ((double) this.quitAds.size())));
    }

    public void update(JSONObject json, boolean refresh) {
        if (json != null) {
            // Any enable value other than 1 disables ads and skips the cache and fetch below.
            this.enabled = 1 == JsonUtils2.getInt(json, "enable", 0);
            if (isEnabled()) {
                String string = JsonUtils2.getString(json, "sig", "");
                // The cache is loaded before comparing, so a saved list whose sig matches the
                // config avoids a network request.
                loadCached();
                if (!string.equals(this.signature) && !this.requesting) {
                    this.requesting = true;
                    JsonRequestFactory.createJsonObjectRequest().enqueueRemote(ServerApi.getQuitAd(), new NetworkCallbacks.EmptyRemoteListener<JSONObject>() {

                        @Override
                        public void onRemote(JSONObject result) {
                            QuitAdManager.this.applyAdList(result);
                        }
                    }, new NetworkCallbacks.ErrorListener() {

                        @Override
                        public void onError(HttpResult httpResult) {
                        }
                    });
                }
            }
        }
    }

    private boolean isEnabled() {
        return this.enabled;
    }

    public class QuitAd {
        public String picUrl;
        public String pkgName;

        public QuitAd() {
        }
    }
}
