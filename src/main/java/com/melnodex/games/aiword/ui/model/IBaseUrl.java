/*
 * The contract for models that prepend a base URL to their own URL fields.
 */
package com.melnodex.games.aiword.ui.model;

public interface IBaseUrl {
    /**
     * 对该对象内的url相关字段增加BaseUrl
     */
    void addBaseUrl(String baseUrl);
}
