/*
 * A collected-book item whose addBaseUrl prefixes pic, cover and audio with the base URL.
 */
package com.melnodex.games.aiword.ui.model;

import java.io.Serializable;

public class BookCollect implements Serializable, IBaseUrl {

    public int cid;
    public boolean checked;
    public String cover, title, desc;
    public boolean finish;
    public String pic;
    public String audio;

    @Override
    public void addBaseUrl(String baseUrl) {
        // This is plain concatenation, so a second call adds the prefix again.
        pic = baseUrl + pic;
        cover = baseUrl + cover;
        audio = baseUrl + audio;
    }
}
