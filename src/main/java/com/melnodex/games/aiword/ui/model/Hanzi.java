/*
 * A plain record of id, zi, pinyin, pinyinNoTone, level, strokeCount, audio and tone for one
 * entry.
 */
package com.melnodex.games.aiword.ui.model;

public class Hanzi {

    public int id;
    public String zi;
    public String pinyin, pinyinNoTone;
    public int level;
    public int strokeCount;
    public String audio;

    public int tone;  // 拼音的声调
}
