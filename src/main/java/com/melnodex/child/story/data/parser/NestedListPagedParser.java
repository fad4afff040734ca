/*
 * Reads one page from an object found under a given key: the paging flags come from that object
 * and the items from its "list" array. Each item is parsed, dropped if null or rejected by the
 * optional filter, then passed through the optional callback and added.
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.Callbacks.ItemFilter;
import com.melnodex.child.story.data.Callbacks.ResultCallback;

import com.melnodex.child.story.data.PagedList;
import com.melnodex.core.utils.JsonUtils2;

import org.json.JSONArray;
import org.json.JSONObject;

public class NestedListPagedParser<T> implements PagedParser<T> {
    @Override
    public PagedList<T> parseList(JSONObject json, String key, JsonParser<T> jsonParser, ItemFilter<T> itemFilter, ResultCallback<T> resultCallback) {
        // A null response, or a key that does not lead to an object, gives null; a missing "list"
        // array gives an empty page that keeps its paging flags.
        if (json == null) {
            return null;
        }
        JSONObject inner = null;
        try {
            inner = JsonUtils2.getJsonObject(json, key);
        } catch (Exception ignored) {
        }
        if (inner == null) {
            return null;
        }
        PagedList<T> pagedList = new PagedList<>();
        // "hasmore" must be exactly 1 to be true, and it counts as false when absent; "curpage"
        // defaults to 1.
        pagedList.setHasMore(JsonUtils2.getInt(inner, "hasmore", 0) == 1);
        pagedList.setCurPage(JsonUtils2.getInt(inner, "curpage", 1));
        JSONArray array = null;
        try {
            array = inner.getJSONArray("list");
        } catch (Exception ignored) {
        }
        if (array == null) {
            return pagedList;
        }
        // An exception ends the loop but keeps the items already added.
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
        // Always returns null, so this layout cannot be written back.
        return null;
    }
}
