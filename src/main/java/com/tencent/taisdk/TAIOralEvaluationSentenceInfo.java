/*
 * Gson maps each field of this per-sentence scoring result to its capitalised JSON key.
 */
package com.tencent.taisdk;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TAIOralEvaluationSentenceInfo {
    @SerializedName("Words")
    public List<TAIOralEvaluationWord> words;
    @SerializedName("KeyWordHits")
    public List<Double> keyWordHits;
    @SerializedName("UnKeyWordHits")
    public List<Double> unKeyWordHits;
    /**
     * Boxed Integer, so it stays null when the key is absent, while the primitive fields default
     * to 0.
     */
    @SerializedName("RefTextId")
    public Integer refTextId;
    @SerializedName("SuggestedScore")
    public double suggestedScore;
    @SerializedName("PronFluency")
    public double pronFluency;
    @SerializedName("PronAccuracy")
    public double pronAccuracy;
    @SerializedName("PronCompletion")
    public double pronCompletion;
    @SerializedName("SentenceId")
    public int sentenceId;
}
