package com.melnodex.games.aiword.http;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.melnodex.child.story.App;
import com.melnodex.games.aiword.ui.user.BookUserMgr;
import com.melnodex.games.aiword.ui.user.User;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import com.melnodex.child.story.AppEnvironment;
import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * The picture-book part's Retrofit clients for its server (ApiService) and the parameters every request carries.
 * The host is the one the picture-book part's data names (User.baseUrl's cdn.example); stubs/hosts points it here.
 */
public class ApiClient {

    public static final String BASE_URL = "http://cdn.example/chineseAI/api/";

    private static Retrofit retrofit;
    private static Cache cache;

    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            if (cache == null) {
                // 10L << 20 = 10,485,760 bytes of disk cache. It is kept across resetClient, so
                // rebuilt clients share it.
                cache = new Cache(new File(App.getInstance().getCacheDir(), "aiword_http"), 10L << 20);
            }
            OkHttpClient client = new OkHttpClient.Builder().cache(cache).build();
            // answers on the main thread, as Retrofit does on Android
            Handler main = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder().baseUrl(BASE_URL).client(client).callbackExecutor(main::post)
                    .addConverterFactory(new FastJsonConverterFactory()).build();
        }
        return retrofit;
    }

    /** The user's own lists (reading history) come from the same server. */
    public static Retrofit getUserRetrofit() {
        return getRetrofit();
    }

    /** Builds the clients afresh (after a sign-in). */
    public static synchronized void resetClient() {
        // The next getRetrofit builds a new client around the same cache.
        retrofit = null;
    }

    /**
     * Errors from evicting are swallowed.
     */
    public static synchronized void clearCache() {
        try {
            if (cache != null) {
                cache.evictAll();
            }
        } catch (Exception ignored) {
        }
    }

    /** Device and app: did, ver, pkg, channel; and uid once a user is signed in. */
    public static Map<String, Object> getCommonParams() {
        Map<String, Object> params = new HashMap<>();
        // Empty when there is no device id, so every form still carries did.
        params.put("did", AppEnvironment.ANDROID_ID == null ? "" : AppEnvironment.ANDROID_ID);
        params.put("ver", AppEnvironment.VERSION);
        params.put("pkg", App.getInstance().getPackageName());
        params.put("channel", AppEnvironment.UMENG_CHANNEL);
        User user = BookUserMgr.getIns().getUser();
        if (user != null) {
            // uid is sent only while a user is signed in.
            params.put("uid", user.uid);
        }
        return params;
    }

    /**
     * These all return a new map on each call, so callers can add their own fields.
     */
    public static Map<String, Object> getParams() {
        return getCommonParams();
    }

    public static Map<String, Object> createParams() {
        return getCommonParams();
    }

    public static Map<String, Object> getBaseParams() {
        return getCommonParams();
    }

    /** Reads a JSON reply into the type a call names (ApiResult), with fastjson. */
    static class FastJsonConverterFactory extends Converter.Factory {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(final Type type, Annotation[] annotations, Retrofit retrofit) {
            // Returning null leaves ResponseBody calls to Retrofit's built-in converter, which
            // hands the raw body over.
            if (type == ResponseBody.class) {
                return null;
            }
            return (Converter<ResponseBody, Object>) body -> {
                try {
                    return JSON.parseObject(body.string(), type);
                } finally {
                    // The body is closed even when parsing throws.
                    body.close();
                }
            };
        }
    }
}
