/*
 * A book model whose addBaseUrl builds full URLs for itself, its sentences and its questions, then
 * drops any unknow ids that HanziRepository cannot resolve. filter removes one id, and
 * filterNotExistsZi applies it to each missing id.
 */
package com.melnodex.games.aiword.ui.model;

import android.text.TextUtils;

import com.melnodex.games.aiword.HanziRepository;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PictureBook implements IBaseUrl, Serializable {
    public long bid;
    public int cid;
    public String title, cover, audio;
    public String time;
    public String baseUrl, type;
    public boolean favor;
    public String rtime;
    public List<Sentence> sen;
    public List<Integer> unknow = new ArrayList<>();
    public List<Ques> ques = new ArrayList<>();
    public int step;  // 用户当前绘本进行到的步骤

    public int count;
    public boolean forFree = false; //true 为免费阅读
    public boolean isUpdateCount = false;
    public boolean isVerify = false;

    @Override
    public void addBaseUrl(String baseUrl) {
        if (!TextUtils.isEmpty(baseUrl)) {
            this.baseUrl = baseUrl;
            // Unlike Sentence and Ques, no slash follows bid here, so cover and audio must start
            // with one; base B/, bid 7 and cover /c.jpg give B/book/7/c.jpg.
            cover = baseUrl + "book/" + bid + cover;
            audio = baseUrl + "book/" + bid + audio;
            if(sen != null){
                for(Sentence sen : sen){
                    sen.addBaseUrl(baseUrl, bid, false);
                }
            }

            if(ques != null){
                for (Ques que : ques) {
                    que.addBaseUrl(baseUrl, bid);
                }
            }
        }

        // This runs even for an empty baseUrl, so unresolved ids are pruned either way.
        filterNotExistsZi();
    }

    public void filter(int ziId) {
        if (unknow != null) {
            for (int i = 0; i < unknow.size(); i++) {
                if (unknow.get(i) == ziId) {
                    // remove(int) removes by position, not by value, and only the first matching
                    // id is removed.
                    unknow.remove(i);
                    return;
                }
            }
        }
    }

    public void filterNotExistsZi(){
        if (unknow != null) {
            for (int i = 0; i < unknow.size(); i++) {
                int ziId = unknow.get(i);
                if(HanziRepository.getHanziById(ziId) == null){
                    filter(ziId);
                    // Steps back so that the element which shifted into slot i is checked too; for
                    // example, [5, 9, 9] with 9 missing becomes [5].
                    i--;
                }
            }
        }
    }

    /**
     * 不认识的字数, unknow 为 null 时返回 0
     */
    public int getUnknownCount(){
        return unknow == null ? 0 : unknow.size();
    }

}
