/*
 * Links a zi to its st and et values, and Sentence keeps a list of these in ziAudioTimeList.
 */
package com.melnodex.games.aiword.ui.model;

import java.io.Serializable;

public class ZiAudioTime implements Serializable {
    public String zi;                // 汉字
    public int st;                   // 开始时间
    public int et;                   // 结束时间
}
