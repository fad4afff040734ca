/*
 * Builds NetworkRequest objects, each paired with the singleton decoder that sets its result type.
 * Every call returns a new instance, which matters because NetworkRequest keeps its parameters and
 * listeners in fields between calls.
 */
package com.melnodex.child.story.base.network;

import org.json.JSONArray;
import org.json.JSONObject;

import app.codec.JsonArrayParser;
import app.codec.JsonObjectParser;
import app.codec.JsonObjectRetParser;

/**
 * 创建NetworkRequest对象的工厂类
 */
public class JsonRequestFactory {

    /**
     * 创建一个对象为JSONObject的数据请求对象。
     * NetworkCallbacks.ResultListener接口接收到的数据类型为JSONObject。
     * @return 返回JSONObject的数据请求对象
     */
    public static NetworkRequest<JSONObject, JsonObjectParser> createJsonRequest() {
        return new NetworkRequest<JSONObject, JsonObjectParser>(JsonObjectParser.getInstance());
    }

    /**
     * Builds the same request as createPlainJsonObjectRequest: both use JsonObjectRetParser and
     * yield JSONObject.
     */
    public static NetworkRequest<JSONObject, JsonObjectRetParser> createJsonObjectRequest() {
        return new NetworkRequest<JSONObject, JsonObjectRetParser>(JsonObjectRetParser.getInstance());
    }

    /**
     * Listeners of this request receive a JSONArray.
     */
    public static NetworkRequest<JSONArray, JsonArrayParser> createJsonArrayRequest() {
        return new NetworkRequest<JSONArray, JsonArrayParser>(JsonArrayParser.getInstance());
    }

    public static NetworkRequest<JSONObject, JsonObjectRetParser> createPlainJsonObjectRequest() {
        return new NetworkRequest<JSONObject, JsonObjectRetParser>(JsonObjectRetParser.getInstance());
    }
}
