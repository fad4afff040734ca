/*
 * Reads a page whose paging flags sit on the top-level object itself, with the items in an array
 * under the given key. serializeList writes the items under "list" with no paging flags. Reading
 * that output back therefore needs the key "list" and yields hasmore false and curpage 1.
 */
package com.melnodex.child.story.data.parser;

import java.util.Iterator;

import com.melnodex.child.story.data.Callbacks.ItemFilter;
import com.melnodex.child.story.data.Callbacks.ResultCallback;

import com.melnodex.child.story.data.PagedList;
import com.melnodex.core.utils.JsonUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectPagedParser<T> implements PagedParser<T> {
    @Override
    public PagedList<T> parseList(JSONObject json, String key, JsonParser<T> jsonParser, ItemFilter<T> itemFilter, ResultCallback<T> resultCallback) {
        // Only a null response gives null; a missing or non-array key still gives an empty page
        // with the paging flags read from the top level.
        if (json == null) {
            return null;
        }
        PagedList<T> pagedList = new PagedList<>();
        pagedList.setHasMore(JsonUtils2.getInt(json, "hasmore", 0) == 1);
        pagedList.setCurPage(JsonUtils2.getInt(json, "curpage", 1));
        JSONArray array = null;
        try {
            array = json.getJSONArray(key);
        } catch (Exception ignored) {
        }
        if (array == null) {
            return pagedList;
        }
        // A failing element stops the loop but keeps the items added before it. Null parse results
        // and filtered-out items are skipped.
        try {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                T t = jsonParser.parse(array.getJSONObject(i));
                if (t != null && (itemFilter == null || itemFilter.accept(t))) {
                    if (resultCallback != null) {
                        t = resultCallback.onResult(t, null);
                    }
                    pagedList.add(t);
                }
            }
        } catch (Exception ignored) {
        }
        return pagedList;
    }

    @Override
    public JSONObject serializeList(PagedList<T> pagedList, JsonParser<T> jsonParser) {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        // pagedList must not be null; each item is written in iteration order.
        Iterator<T> it = pagedList.iterator();
        while (it.hasNext()) {
            array.put(jsonParser.serialize(it.next()));
        }
        try {
            json.put("list", array);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
