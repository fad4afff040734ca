/*
 * A question item whose addBaseUrl turns audio into baseUrl + "book/" + bid + "/" + audio and
 * leaves text and record alone.
 */
package com.melnodex.games.aiword.ui.model;

import java.io.Serializable;

public class Ques implements Serializable {
    public String audio, text, record;

    public void addBaseUrl(String baseUrl, long bid) {
        audio = baseUrl + "book/" + bid + "/" + audio;
    }
}
