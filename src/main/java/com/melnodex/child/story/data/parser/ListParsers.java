/*
 * Static helpers that turn a JSON array into a PagedList without reading paging flags, and turn a
 * list back into JSON. parseByKey passes a null filter to parseListByKey, which looks up the array
 * and hands it to parseJsonArray. toJsonList writes the items under "list".
 */
package com.melnodex.child.story.data.parser;

import java.util.Iterator;

import com.melnodex.child.story.data.Callbacks.ItemFilter;

import com.melnodex.child.story.data.PagedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListParsers {
    /**
     * A null array gives an empty list, never null. A JSONException on one element skips only that
     * element. Null items and items the filter rejects are dropped, and the paging fields keep the
     * PagedList defaults.
     */
    public static <T, V extends JsonParser<T>> PagedList<T> parseJsonArray(JSONArray arr, V parser, ItemFilter<T> filter) {
        PagedList<T> list = new PagedList<>();
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                try {
                    T item = parser.parse(arr.getJSONObject(i));
                    if (item != null) {
                        if (filter == null || filter.accept(item)) {
                            list.add(item);
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
        return list;
    }

    public static <T, V extends JsonParser<T>> PagedList<T> parseListByKey(JSONObject json, String key, V parser, ItemFilter<T> itemFilter) {
        JSONArray array = null;
        try {
            // The json argument must not be null, because only JSONException is caught. A missing
            // key passes null on, which gives an empty list.
            array = json.getJSONArray(key);
        } catch (JSONException ignored) {
        }
        return parseJsonArray(array, parser, itemFilter);
    }

    public static <T, V extends JsonParser<T>> JSONObject toJsonList(PagedList<T> pagedList, V parser) {
        JSONArray array = new JSONArray();
        Iterator<T> it = pagedList.iterator();
        while (it.hasNext()) {
            JSONObject serialize = parser.serialize(it.next());
            // Items that serialize to null are left out, so the array can be shorter than the
            // list.
            if (serialize != null) {
                array.put(serialize);
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("list", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static <T, V extends JsonParser<T>> PagedList<T> parseByKey(JSONObject json, String key, V parser) {
        return parseListByKey(json, key, parser, null);
    }
}
