/*
 * Mutable settings for a single request. NetworkRequest reads the url, the cache key, expiry and
 * version, and the POST form parameters from it.
 */
package com.melnodex.child.story.base.network;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

public class RequestParams {
    private String url;
    private String cacheKey;
    // 缓存有效期，单位秒（一天）
    private int cacheExpire = 86400;
    private int cacheVersion = 1;
    /**
     * Stays null until setHeaders is called, so getHeaders may return null.
     */
    private HashMap<String, String> headers = null;

    private String tag;

    /**
     * Read only when the request is sent as a POST, and passed to postForm.
     */
    private List<NameValuePair> postParams;

    public String getCacheKey() {
        return cacheKey;
    }

    public int getCacheExpire() {
        return cacheExpire;
    }

    public int getCacheVersion() {
        return cacheVersion;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public List<NameValuePair> getPostParams() {
        return postParams;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    /**
     * A null or empty key disables both reading and writing of the HTTP cache in NetworkRequest.
     */
    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    public void setCacheExpire(int cacheExpire) {
        this.cacheExpire = cacheExpire;
    }

    public void setCacheVersion(int cacheVersion) {
        this.cacheVersion = cacheVersion;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public void setPostParams(List<NameValuePair> postParams) {
        this.postParams = postParams;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Used unchanged as the request address for both GET and POST.
     */
    public void setUrl(String url) {
        this.url = url;
    }
}
