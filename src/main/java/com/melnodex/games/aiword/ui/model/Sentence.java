/*
 * A sentence model whose addBaseUrl saves the raw audio and image paths in the ori fields, then
 * rewrites those paths into full URLs.
 */
package com.melnodex.games.aiword.ui.model;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.List;

public class Sentence implements Serializable {

    public String audioUrl;
    public String imgUrl;
    public String imgUrl2;
    public String text;
    public int[] textIdArr;

    public List<ZiAudioTime> ziAudioTimeList;

    public String oriImgUrl;
    public String oriImgUrl2;
    public String oriAudioUrl;

    public void addBaseUrl(String baseUrl, long bookId, boolean isRecord){
        // These are saved before rewriting, so a second call would store already-prefixed values
        // here.
        oriAudioUrl = audioUrl;
        oriImgUrl = imgUrl;
        oriImgUrl2 = imgUrl2;

        if (isRecord) {
            audioUrl = baseUrl + audioUrl;
        } else {
            audioUrl = baseUrl + "book/" + bookId + "/" + audioUrl;
            Log.i("audioUrl", audioUrl);
        }

        imgUrl = baseUrl + "book/" + bookId + "/" + imgUrl;

        // isEmpty covers both null and "", so a missing second image is left as it is.
        if (!TextUtils.isEmpty(imgUrl2)) {
            imgUrl2 = baseUrl + "book/" + bookId + "/" + imgUrl2;
        }
    }
}
