/*
 * A book record model. addBaseUrl builds cover and audio URLs under the book path and passes the
 * base URL to each sentence in record mode, and two helpers measure the sentences and unknow.
 */
package com.melnodex.games.aiword.ui.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class RecordBook implements IBaseUrl, Serializable {
    public long bid;
    public long rid;
    public String uname, headpic, uid, ctime, cover, title, audio, baseUrl, type;
    public List<Sentence> sen;//所有句子
    public int like;//赞
    public int count;

    public int total;
    public int read;
    public List<Integer> unknow;
    public int days;

    public int time;
    public int level; // 级别
    public int age;

    @Override
    public void addBaseUrl(String baseUrl) {
        if (!TextUtils.isEmpty(baseUrl)) {
            this.baseUrl = baseUrl;
            cover = baseUrl + "book/" + bid + "/" + cover;
            audio = baseUrl + "book/" + bid + "/" + audio;
            if(sen != null){
                for(Sentence sen : this.sen){
                    // In record mode, each sentence's audio gets only the base URL prefix, while
                    // its images still get the book path.
                    sen.addBaseUrl(baseUrl, bid, true);
                }
            }
        }
    }

    // 获取最长句子的长度
    public int getMaxSenLength(){
        int maxSenLength = 0;
        if(sen != null){
            for(Sentence sen : this.sen) {
                if(sen.text != null){
                    // Length counts UTF-16 chars and null texts are skipped, so the texts "ab",
                    // null and "abcd" give 4, and a null or empty sen gives 0.
                    if(sen.text.length() > maxSenLength){
                        maxSenLength = sen.text.length();
                    }
                }
            }
        }
        return maxSenLength;
    }

    /**
     * 不认识的字数, unknow 为 null 时返回 0
     */
    public int getUnknownCount(){
        return unknow == null ? 0 : unknow.size();
    }
}
