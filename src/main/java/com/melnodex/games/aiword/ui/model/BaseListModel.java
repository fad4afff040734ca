/*
 * Wraps a Status and a list of T, and passes a base URL on to the elements of that list.
 */
package com.melnodex.games.aiword.ui.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class BaseListModel<T> implements IBaseUrl, Serializable {

    // BaseUrl和Status
    public String baseUrl;

    public Status status;

    // list
    public List<T> list;

    @Override
    public void addBaseUrl(String baseUrl) {
        if (!TextUtils.isEmpty(baseUrl)) {
            // A non-empty baseUrl needs list to be non-null, and elements that do not implement
            // IBaseUrl are skipped.
            for (T content : list) {
                if (content instanceof IBaseUrl) {
                    ((IBaseUrl) content).addBaseUrl(baseUrl);
                }
            }
        }
    }
}
