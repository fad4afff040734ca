package com.melnodex.child.games.babysong.utils;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.melnodex.child.games.babysong.model.BaseModel;
import com.melnodex.child.games.babysong.model.ListModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the B screens' list responses: {cdnhost, id, name, pic, tags, tracks, banlist,
 * nav:{hasmore, curpage, data:[...]}, list:{hasmore, curpage, data:[...]}}. Items come out with
 * encoded fields decoded and relative pictures joined with the response's cdnhost. Text that is
 * not of the expected shape gives null (or an empty list).
 */
public class JsonUtils {

    /** A page whose list items are of listClass (nav, if any, stays untyped). */
    public static <N, L> BaseModel<N, L> parseBaseModel(String json, Class<L> listClass) {
        return parse(json, Object.class, listClass);
    }

    /** A page with nav items of navClass and list items of listClass. */
    public static <N, L> BaseModel<N, L> parseBaseModel(String json, Class<N> navClass, Class<L> listClass) {
        return parse(json, navClass, listClass);
    }

    /**
     * Both overloads end here. Empty text, a null parse result or any exception gives null; the
     * exception is only printed.
     */
    private static <N, L> BaseModel<N, L> parse(String json, Type navType, Type listType) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The anonymous TypeReference is given navType and listType because N and L are erased
            // at run time; without them nav and list items would stay untyped JSON objects.
            BaseModel<N, L> model = JSON.parseObject(json,
                    new TypeReference<BaseModel<N, L>>(navType, listType) {
                    });
            if (model == null) {
                return null;
            }
            if (model.nav != null) {
                model.nav.decode();
            }
            if (model.list != null) {
                model.list.decode();
            }
            // Each page is joined with the cdnhost of its own response, after the nav and list
            // blocks are decoded.
            model.setCDNHost(model.cdnhost);
            return model;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A {hasmore, curpage, data:[...]} block of itemClass items, joined with host. */
    public static <T> ListModel<T> parseNavMode(String json, Class<T> itemClass, String host) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // A bare block carries no cdnhost, so the caller passes the host of the page it came
            // from.
            ListModel<T> model = JSON.parseObject(json, new TypeReference<ListModel<T>>(itemClass) {
            });
            if (model != null) {
                model.decode();
                model.setCDNHost(host);
            }
            return model;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The items of a JSON array text; empty when the text is not an array. */
    public static <T> List<T> getObjects(String jsonArray, Class<T> itemClass) {
        if (TextUtils.isEmpty(jsonArray)) {
            return new ArrayList<>();
        }
        try {
            List<T> list = JSON.parseArray(jsonArray, itemClass);
            // A null result is turned into an empty list, so callers of either getObjects never
            // get null.
            return list == null ? new ArrayList<T>() : list;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /** The items of the array under key in a JSON object text; empty when there is none. */
    public static <T> List<T> getObjects(String json, String key, Class<T> itemClass) {
        // A null key is treated like missing data and gives an empty list rather than an
        // exception.
        if (TextUtils.isEmpty(json) || key == null) {
            return new ArrayList<>();
        }
        try {
            JSONObject object = JSON.parseObject(json);
            // Text that is not an object, or an object without this key, also ends in an empty
            // list.
            JSONArray array = object == null ? null : object.getJSONArray(key);
            if (array == null) {
                return new ArrayList<>();
            }
            List<T> list = array.toJavaList(itemClass);
            return list == null ? new ArrayList<T>() : list;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
