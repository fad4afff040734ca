/*
 * Holds a word with its id and test value, with no behavior.
 */
package com.melnodex.games.aiword.ui.model;

public class TestHanzi {

    public String word;
    // 识别字ID
    public int id;
    //是否认识
    public int test;
}
