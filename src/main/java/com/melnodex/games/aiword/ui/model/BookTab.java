/*
 * A tab entry whose addBaseUrl prefixes only audio and leaves title, id and islib unchanged.
 */
package com.melnodex.games.aiword.ui.model;

import java.io.Serializable;

public class BookTab implements Serializable, IBaseUrl {
    public boolean islib;
    public String audio, title;
    public int id;

    @Override
    public void addBaseUrl(String baseUrl) {
        audio = baseUrl + audio;
    }
}
