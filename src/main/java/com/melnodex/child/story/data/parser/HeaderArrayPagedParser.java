/*
 * Parses a JSON array whose element 0 is a header holding "hasmore" and "curpage", while the
 * elements from index 1 onward are items. parseList first looks up the array under a key;
 * parseArray takes the array directly. After that lookup the two run the same steps: header, then
 * items through the parser, the optional filter and the optional callback. Unlike the data and
 * nested parsers, any failure gives null rather than a partial page.
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.Callbacks.ItemFilter;
import com.melnodex.child.story.data.Callbacks.ResultCallback;

import com.melnodex.child.story.data.PagedList;
import com.melnodex.core.utils.JsonUtils2;

import org.json.JSONArray;
import org.json.JSONObject;

public class HeaderArrayPagedParser<T> implements PagedParser<T> {
    @Override
    public PagedList<T> parseList(JSONObject json, String key, JsonParser<T> jsonParser, ItemFilter<T> itemFilter, ResultCallback<T> resultCallback) {
        if (json == null) {
            return null;
        }
        JSONArray array = null;
        try {
            // A missing key, or a value that is not an array, leaves the array null and the method
            // returns null.
            array = json.getJSONArray(key);
        } catch (Exception ignored) {
        }
        if (array == null) {
            return null;
        }
        PagedList<T> pagedList = new PagedList<>();
        try {
            // An empty array makes this lookup throw, so the result is null. An array holding only
            // the header gives an empty page.
            JSONObject header = array.getJSONObject(0);
            if (JsonUtils2.getInt(header, "hasmore", 0) == 1) {
                pagedList.setHasMore(true);
            } else {
                pagedList.setHasMore(false);
            }
            pagedList.setCurPage(JsonUtils2.getInt(header, "curpage", 1));
            int length = array.length();
            // Starts at 1 so the header is not parsed as an item; an array of 4 elements yields at
            // most 3 items.
            for (int i = 1; i < length; i++) {
                T t = jsonParser.parse(array.getJSONObject(i));
                if (itemFilter == null || itemFilter.accept(t)) {
                    if (resultCallback != null) {
                        t = resultCallback.onResult(t, null);
                    }
                    pagedList.add(t);
                }
            }
            return pagedList;
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public JSONObject serializeList(PagedList<T> pagedList, JsonParser<T> jsonParser) {
        // Always returns null; this layout has no JSON writer here.
        return null;
    }

    /**
     * Same steps as parseList, but the caller supplies the array, so a change to the header format
     * must be made in both methods.
     */
    public PagedList<T> parseArray(JSONArray array, JsonParser<T> jsonParser, ItemFilter<T> itemFilter, ResultCallback<T> resultCallback) {
        if (array == null) {
            return null;
        }
        PagedList<T> pagedList = new PagedList<>();
        try {
            JSONObject header = array.getJSONObject(0);
            if (JsonUtils2.getInt(header, "hasmore", 0) == 1) {
                pagedList.setHasMore(true);
            } else {
                pagedList.setHasMore(false);
            }
            pagedList.setCurPage(JsonUtils2.getInt(header, "curpage", 1));
            int length = array.length();
            for (int i = 1; i < length; i++) {
                T t = jsonParser.parse(array.getJSONObject(i));
                if (itemFilter == null || itemFilter.accept(t)) {
                    if (resultCallback != null) {
                        t = resultCallback.onResult(t, null);
                    }
                    pagedList.add(t);
                }
            }
            return pagedList;
        } catch (Exception ignored) {
            return null;
        }
    }
}
