/*
 * Runs one HTTP request on a worker thread. It first offers a previously cached decoded response,
 * then fetches, decodes and caches a fresh one. Callers configure an instance through an execute
 * or enqueue method, which stores params and listeners in fields and hands the object to
 * ThreadPool; invoke then reads those fields. The ResponseDecoder turns raw bytes into T and also
 * serializes T back for CacheStore under the "HTTP_CACHE" group. Fields are not reset between
 * calls, so settings such as useGet persist on a reused instance.
 */
package com.melnodex.child.story.base.network;

import android.os.Handler;

import com.melnodex.base.log.Logger;
import com.melnodex.child.story.App;
import com.melnodex.child.story.base.http.HttpClient2;
import com.melnodex.child.story.base.http.HttpHelper;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.core.thread.ThreadPool;
import com.melnodex.core.utils.StringUtils;

import cache.CacheStore;
import app.codec.DecodeResult;
import app.codec.ResponseDecoder;

/**
 * T is the decoded type that listeners receive; V only restricts which decoder the constructor
 * accepts, and the field keeps it as ResponseDecoder<T>.
 */
public class NetworkRequest<T, V extends ResponseDecoder<T>> extends MessageManager.MessageCallback2 {

    private static String TAG = "DuoHttpRequest";

    private RequestParams params;
    private NetworkCallbacks.ResultListener<T> resultListener;
    private NetworkCallbacks.RemoteListener<T> remoteListener;
    private NetworkCallbacks.ErrorListener errorListener;

    private ResponseDecoder<T> parser;

    /**
     * Read only after the retry loop ends, so cancel() does not stop attempts in progress; it
     * sends an otherwise good response down the error path.
     */
    private boolean cancelled = false;
    /**
     * When true and a cached value was delivered, invoke returns before any network work.
     */
    private boolean cacheReturn;
    /**
     * executePost and executeSync set this to false and nothing sets it back, so once an instance
     * is configured for POST it stays POST.
     */
    private boolean useGet = true;
    /**
     * Suppresses only the delivery of cached data; a fresh result is still written to the cache.
     */
    private boolean skipCache;

    private Handler mainHandler;
    private boolean callOnMainThread = true;

    /**
     * The main Handler is captured here, and the notify helpers post to it whenever
     * callOnMainThread is true.
     */
    public NetworkRequest(V parser) {
        mainHandler = App.getMainHandler();
        this.parser = parser;
    }

    private void buildUrl() {
        String url = params.getUrl();
        if (StringUtils.isEmpty(params.getCacheKey()) || CacheStore.getInstance().contains("HTTP_CACHE", params.getCacheKey())) {
            SignatureUtils.deleteSignature(params.getCacheKey());
        } else {
            String sign = SignatureUtils.getSignature(params.getCacheKey());
            if (!StringUtils.isEmpty(sign)) {
                url += "&sig=" + sign;
            }
        }
        params.setUrl(url);
    }

    private static final String PARSE_ERROR_MSG = "数据解析错误";
    /**
     * Counts the first try, so invoke makes at most four requests.
     */
    private static final int MAX_RETRY = 4;

    /**
     * Each notify helper either posts the listener call to mainHandler, where it runs later on the
     * main thread, or calls it inline on the current thread. The returned boolean only says
     * whether a listener was set.
     */
    private boolean notifyEmpty() {
        if (resultListener != null) {
            if (callOnMainThread) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onEmpty();
                    }
                });
            } else {
                resultListener.onEmpty();
            }
            return true;
        }
        return false;
    }

    private boolean notifySuccess(final T result) {
        if (resultListener != null) {
            if (callOnMainThread) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onSuccess(result);
                    }
                });
            } else {
                resultListener.onSuccess(result);
            }
            return true;
        }
        return false;
    }

    /**
     * With no errorListener set, failures are not reported to the caller.
     */
    private void notifyError(final HttpResult error) {
        if (errorListener != null) {
            if (callOnMainThread) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        errorListener.onError(error);
                    }
                });
            } else {
                errorListener.onError(error);
            }
        }
    }

    private void notifyRemote(final T result) {
        Logger.d(TAG, "remote Handler");
        if (remoteListener != null) {
            if (callOnMainThread) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        remoteListener.onRemote(result);
                    }
                });
            } else {
                remoteListener.onRemote(result);
            }
        }
    }

    private void notifyRemoteEmpty() {
        if (remoteListener != null) {
            if (callOnMainThread) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        remoteListener.onRemoteEmpty();
                    }
                });
            } else {
                remoteListener.onRemoteEmpty();
            }
        }
    }

    /**
     * Order of work: optional cache delivery, the onEmpty and onRemoteEmpty signals, a
     * connectivity check, up to MAX_RETRY attempts, decoding, remote delivery, and finally the
     * cache write.
     */
    @Override
    public void invoke() {
        String keyCache = params.getCacheKey();
        //如果已经加载了缓存，就不再重复了
        boolean cacheLoaded = false;
        T result_cache = null;
        // Cache is read only when a resultListener exists and the key is non-empty; enqueueRemote
        // passes a null listener, so it never reads the cache.
        if (resultListener != null && !StringUtils.isEmpty(keyCache)) {
            byte[] cache = CacheStore.getInstance().get("HTTP_CACHE", keyCache);
            if (cache != null) {
                result_cache = parser.parse(cache);
                // Parsed cache is delivered only if skipCache is false, parsing gave a non-null
                // value, and CacheStore.contains reports false for the key. result_cache stays set
                // even when it is not delivered and serves as the fallback on the failure paths
                // below.
                if (!this.skipCache && result_cache != null
                        && !CacheStore.getInstance().contains("HTTP_CACHE", keyCache)) {
                    notifySuccess(result_cache);
                    cacheLoaded = true;
                    if (cacheReturn) {
                        Logger.d(TAG, "CACHE_RETURN");
                        return;
                    }
                }
            }
        }

        // onEmpty fires whenever cached data was not delivered, and onRemoteEmpty always fires
        // before networking starts.
        if (!cacheLoaded) {
            notifyEmpty();
        }
        notifyRemoteEmpty();

        HttpResult result = null;
        // When offline, a parsed cache, if any, goes to onSuccess instead of onError. Otherwise
        // onError receives an HttpResult whose url field carries the message text.
        if (!NetworkStateUtil.isConnected2()) {
            result = new HttpResult();
            result.url = "Network is not avaliable";
            if (result_cache != null) {
                notifySuccess(result_cache);
            } else {
                notifyError(result);
            }
            return;
        }
        int count = 0;
        // A local copy, so switching the proxy off below affects only this invoke.
        Boolean proxy = DataManager.getInstance().isProxyEnabled();
        do {
            //未启用代理、使用get并且请求次数还没有达到3次时，直接请求
            if (!proxy && count < 3 && useGet) {
                result = HttpHelper.httpGet(params.getUrl());
            } else {
                HttpClient2 client = new HttpClient2();
                client.setTimeout(10000L);
                if (proxy) {
                    client = DataManager.getInstance().wrapRequest(client, params.getUrl());
                }
                if (useGet) {
                    Logger.d(TAG, "get :" + params.getUrl());
                    result = client.get(params.getUrl());
                } else {
                    Logger.d(TAG, "post :" + params.getUrl());
                    Logger.d(TAG, "post :" + params.getPostParams());
                    result = client.postForm(params.getUrl(), params.getPostParams());
                }
            }
            count++;
            Logger.d(TAG, "No." + count + " return:" + params.getUrl());
            // Example: with the proxy on and shouldRetry true, attempts 1 to 3 are proxied and
            // proxy is cleared after the third, so a fourth attempt uses an unwrapped HttpClient2.
            // If shouldRetry is false after attempt 1, attempt 2 is a direct HttpHelper GET.
            if (proxy) {
                boolean shouldRetry = DataManager.getInstance().shouldRetry(result.code);
                //不用重试或者已经是第三次请求，那就关闭代理继续请求
                if (count == 3 || !shouldRetry) {
                    proxy = false;
                }
            }
        } while ((result == null || !result.isSuccess()) && count < MAX_RETRY);

        Logger.d(TAG, result.getText());
        // cancelled is checked only here, so a request cancelled mid-flight still ends in onError,
        // preceded by onSuccess with the parsed cache if one exists.
        if (!result.isSuccess() || result.data == null || cancelled) {
            Logger.d(TAG, params.getUrl() + "\r\n" + result.code + "\r\r" + result.url);
            if (result_cache != null) {
                notifySuccess(result_cache);
            }
            notifyError(result);
            return;
        }
        //返回结果信息正确，开始解析
        DecodeResult<T> result2 = parser.parseResult(result.data);

        // A null DecodeResult or null data counts as a parse failure, and result.url is
        // overwritten with PARSE_ERROR_MSG so the error listener receives that text.
        if (result2 == null || result2.data == null) {
            Logger.d(TAG, "失败：" + result.path);
            result.url = PARSE_ERROR_MSG;
            if (result_cache != null) {
                notifySuccess(result_cache);
            }
            notifyError(result);
            return;
        }

        // Fresh data goes only to remoteListener; resultListener only ever receives cached data.
        notifyRemote(result2.data);

        // Only a retCode of 200 with a non-empty key is cached, whatever resultListener or
        // skipCache are. The accompanying signature is stored under the same key.
        if (result2.retCode == 200 && !StringUtils.isEmpty(keyCache)) {
            byte[] dataToCache = parser.serialize(result2.data);
            if (dataToCache != null) {
                CacheStore.getInstance().put("HTTP_CACHE", params.getCacheExpire(), params.getCacheVersion(),
                        params.getCacheKey(), dataToCache);
                if (!StringUtils.isEmpty(result2.sign)) {
                    SignatureUtils.saveSignature(params.getCacheKey(), result2.sign);
                }
            }
        }
    }

    /**
     * useGet and callOnMainThread keep the values the instance already has, which are true for a
     * new one.
     */
    public void execute(RequestParams param, NetworkCallbacks.ResultListener<T> resultListeners, boolean cacheReturn,
                        NetworkCallbacks.RemoteListener<T> remoteListeners, NetworkCallbacks.ErrorListener errorListener,
                        boolean skipCache) {
        this.params = param;
        this.resultListener = resultListeners;
        this.remoteListener = remoteListeners;
        this.errorListener = errorListener;
        this.cacheReturn = cacheReturn;
        this.skipCache = skipCache;

        ThreadPool.execute(ThreadPool.TaskType.NET, this);
    }

    /**
     * Leaves skipCache, useGet and callOnMainThread at their current values.
     */
    public void executeWithBody(RequestParams param, Object body, NetworkCallbacks.ResultListener<T> resultListeners,
                                boolean cacheReturn, NetworkCallbacks.RemoteListener<T> remoteListeners,
                                NetworkCallbacks.ErrorListener errorListener) {
        this.params = param;
        this.body = body;
        this.resultListener = resultListeners;
        this.remoteListener = remoteListeners;
        this.errorListener = errorListener;
        this.cacheReturn = cacheReturn;
        ThreadPool.execute(ThreadPool.TaskType.NET, this);
    }

    private Object body;

    /**
     * Sends the request as a form POST of params.getPostParams(). onMainThread selects whether
     * callbacks are posted to the Handler or run on the worker thread.
     */
    public void executePost(RequestParams param, NetworkCallbacks.ResultListener<T> resultListeners, boolean cacheReturn,
                            NetworkCallbacks.RemoteListener<T> remoteListeners,
                            NetworkCallbacks.ErrorListener errorListener, boolean skipCache, boolean onMainThread) {
        this.params = param;
        this.resultListener = resultListeners;
        this.remoteListener = remoteListeners;
        this.errorListener = errorListener;
        this.cacheReturn = cacheReturn;
        this.skipCache = skipCache;
        useGet = false;
        this.callOnMainThread = onMainThread;
        ThreadPool.execute(ThreadPool.TaskType.NET, this);
    }

    /**
     * Runs synchronously on the calling thread with no network access and calls the listener
     * directly, bypassing the Handler. skipCache is whatever the instance last had. The listener
     * must be non-null, since onEmpty is called on it when nothing was delivered.
     */
    public void loadCache(RequestParams param, NetworkCallbacks.ResultListener<T> resultListeners) {
        this.params = param;
        this.resultListener = resultListeners;
        String keyCache = param.getCacheKey();
        boolean cacheLoaded = false;
        if (resultListener != null && !StringUtils.isEmpty(keyCache)) {
            byte[] cache = CacheStore.getInstance().get("HTTP_CACHE", keyCache);
            if (cache != null) {
                T result_cache = parser.parse(cache);
                if (!this.skipCache && result_cache != null
                        && !CacheStore.getInstance().contains("HTTP_CACHE", keyCache)) {
                    resultListener.onSuccess(result_cache);
                    cacheLoaded = true;
                }
            }
        }
        if (!cacheLoaded) {
            resultListener.onEmpty();
        }
    }

    /**
     * 同步执行!!!!!
     */
    public void executeSync(RequestParams param, NetworkCallbacks.ResultListener<T> resultListeners, boolean cacheReturn,
                            NetworkCallbacks.RemoteListener<T> remoteListeners,
                            NetworkCallbacks.ErrorListener errorListener, boolean skipCache) {
        // Calls run() on the caller's thread instead of queueing, always as a POST, and invokes
        // callbacks inline.
        this.params = param;
        this.resultListener = resultListeners;
        this.remoteListener = remoteListeners;
        this.errorListener = errorListener;
        this.cacheReturn = cacheReturn;
        this.skipCache = skipCache;
        useGet = false;
        callOnMainThread = false;
        this.run();
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Because cacheReturn is false, cached data may be delivered and the network request still
     * runs.
     */
    public void enqueue(RequestParams param, NetworkCallbacks.ResultListener<T> resultListeners,
                        NetworkCallbacks.RemoteListener<T> remoteListeners, NetworkCallbacks.ErrorListener errorListener) {
        this.executeWithBody(param, null, resultListeners, false, remoteListeners, errorListener);
    }

    public void enqueueCacheable(RequestParams param, NetworkCallbacks.ResultListener<T> resultListeners,
                                 boolean cacheReturn, NetworkCallbacks.RemoteListener<T> remoteListeners, NetworkCallbacks.ErrorListener errorListener) {
        this.executeWithBody(param, null, resultListeners, cacheReturn, remoteListeners, errorListener);
    }

    /**
     * Passes no resultListener, so invoke skips reading the cache but may still write fresh
     * results to it.
     */
    public void enqueueRemote(RequestParams param, NetworkCallbacks.RemoteListener<T> remoteListeners,
                              NetworkCallbacks.ErrorListener errorListener) {
        this.enqueue(param, null, remoteListeners, errorListener);
    }

    public void enqueueWithBody(RequestParams param, Object body, NetworkCallbacks.ResultListener<T> resultListeners,
                                NetworkCallbacks.RemoteListener<T> remoteListeners, NetworkCallbacks.ErrorListener errorListener) {
        this.executeWithBody(param, body, resultListeners, false, remoteListeners, errorListener);
    }

    /**
     * Like enqueueRemote, but also stores body.
     */
    public void enqueueBodyOnly(RequestParams param, Object body, NetworkCallbacks.RemoteListener<T> remoteListeners,
                                NetworkCallbacks.ErrorListener errorListener) {
        this.enqueueWithBody(param, body, null, remoteListeners, errorListener);
    }

}
