/*
 * Two-way mapping between one JSON object and one value of type T.
 */
package com.melnodex.child.story.data.parser;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonParser<T> {
    T parse(JSONObject json) throws JSONException;

    JSONObject serialize(T t);
}
