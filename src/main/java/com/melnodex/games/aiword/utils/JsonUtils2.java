package com.melnodex.games.aiword.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnodex.games.aiword.ui.model.BaseListModel;

import java.util.List;

/** The picture-book part's JSON reading (fastjson): objects, arrays and the server's list replies. */
public class JsonUtils2 {

    public static <T> T fromJson(String json, Class<T> cls) {
        return JSON.parseObject(json, cls);
    }

    public static <T> List<T> parseArray(String json, Class<T> cls) {
        return JSON.parseArray(json, cls);
    }

    /**
     * A list: a bare JSON array gives a List, a server reply {baseUrl, status, list} gives a
     * BaseListModel whose items have the baseUrl added.
     */
    @SuppressWarnings("unchecked")
    public static <R> R parseList(String json, Class<?> cls) {
        // Leading whitespace is trimmed so that a padded array is still seen as an array.
        String s = json.trim();
        if (s.startsWith("[")) {
            return (R) JSON.parseArray(s, cls);
        }
        return (R) parse(s, cls);
    }

    public static <T> BaseListModel<T> parse(String json, Class<T> cls) {
        JSONObject o = JSON.parseObject(json);
        BaseListModel<T> model = new BaseListModel<>();
        model.baseUrl = o.getString("baseUrl");
        model.status = o.getObject("status", com.melnodex.games.aiword.ui.model.Status.class);
        // A reply without "list" gives an empty list, not null.
        model.list = o.containsKey("list") ? o.getJSONArray("list").toJavaList(cls) : new java.util.ArrayList<>();
        model.addBaseUrl(model.baseUrl);
        return model;
    }
}
