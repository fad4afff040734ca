/*
 * Declares the server calls as form-encoded POSTs, each to the path in its annotation relative to
 * the Retrofit base URL and each taking its form fields as one map. The caller usually builds that
 * map from ApiClient's common parameters plus its own. Calls typed ResponseBody give the caller
 * the raw body to parse. The five write actions at the end are typed ApiResult, so ApiClient's
 * fastjson converter reads the whole body as a string, closes it and maps it into an ApiResult.
 */
package com.melnodex.games.aiword.http;

import com.melnodex.games.aiword.ui.model.ApiResult;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The picture-book part's server API (base ApiClient.BASE_URL): each call posts its parameters as a form and gets
 * {status:{code (0 ok), pn, hasmore, msg}, baseUrl, list | info | usrinfo | ...}.
 */
public interface ApiService {

    /**
     * Retrofit writes each map entry as one form field, with the value turned into text.
     */
    @FormUrlEncoded
    @POST("getBookTabs")
    Call<ResponseBody> getBookTabs(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("getBookList")
    Call<ResponseBody> getBookList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("getCollectBooks")
    Call<ResponseBody> getCollectBooks(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("getBookDetail")
    Call<ResponseBody> getBookDetail(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("getFavorBooks")
    Call<ResponseBody> getFavorBooks(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("getReadHistory")
    Call<ResponseBody> getReadHistory(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("getRecordList")
    Call<ResponseBody> getRecordList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("getRecordBookList")
    Call<ResponseBody> getRecordBookList(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("getRecordBooks")
    Call<ResponseBody> getRecordBooks(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("getRecordWall")
    Call<ResponseBody> getRecordWall(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("getGrowRecords")
    Call<ResponseBody> getGrowRecords(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("getUserLevels")
    Call<ResponseBody> getUserLevels(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("getLevel")
    Call<ResponseBody> getLevel(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("getGoods")
    Call<ResponseBody> getGoods(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("checkName")
    Call<ResponseBody> checkName(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("checkPic")
    Call<ResponseBody> checkPic(@FieldMap Map<String, Object> params);

    /**
     * The raw body lets a caller pass its text through ResponseDecoder.decode, which returns JSON
     * text unchanged and Base64-decodes anything else.
     */
    @FormUrlEncoded
    @POST("register")
    Call<ResponseBody> register(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("update")
    Call<ResponseBody> update(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("unregister")
    Call<ResponseBody> unregister(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("getList")
    Call<ResponseBody> getList(@FieldMap Map<String, Object> params);

    /**
     * The returned ApiResult holds only the fields fastjson can match from the reply's JSON.
     */
    @FormUrlEncoded
    @POST("favorBook")
    Call<ApiResult> favorBook(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("updateStep")
    Call<ApiResult> updateStep(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("likeRecord")
    Call<ApiResult> likeRecord(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("delRecord")
    Call<ApiResult> delRecord(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("addRecord")
    Call<ApiResult> addRecord(@FieldMap Map<String, Object> params);
}
