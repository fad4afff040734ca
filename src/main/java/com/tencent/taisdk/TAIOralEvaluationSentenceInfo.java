package com.tencent.taisdk;

import com.google.gson.annotations.c_2;

import java.util.List;

public class TAIOralEvaluationSentenceInfo {
    @c_2("Words")
    public List<TAIOralEvaluationWord> words;
    @c_2("KeyWordHits")
    public List<Double> keyWordHits;
    @c_2("UnKeyWordHits")
    public List<Double> unKeyWordHits;
    /**
     * Boxed so it can be null, unlike the primitive scores.
     */
    @c_2("RefTextId")
    public Integer refTextId;
    @c_2("SuggestedScore")
    public double suggestedScore;
    @c_2("PronFluency")
    public double pronFluency;
    @c_2("PronAccuracy")
    public double pronAccuracy;
    @c_2("PronCompletion")
    public double pronCompletion;
    @c_2("SentenceId")
    public int sentenceId;
}
