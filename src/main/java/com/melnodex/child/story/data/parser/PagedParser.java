/*
 * Contract for reading one page of items found under a key and for writing a page back. The
 * implementations shown treat a null filter or a null callback as absent.
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.Callbacks.ItemFilter;
import com.melnodex.child.story.data.Callbacks.ResultCallback;

import com.melnodex.child.story.data.PagedList;

import org.json.JSONObject;

public interface PagedParser<T> {
    PagedList<T> parseList(JSONObject json, String key, JsonParser<T> jsonParser, ItemFilter<T> itemFilter, ResultCallback<T> resultCallback);

    JSONObject serializeList(PagedList<T> pagedList, JsonParser<T> jsonParser);
}
