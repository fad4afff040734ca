/*
 * Plain holder of desc, audioUrl and a numeric id, with no behavior.
 */
package com.melnodex.games.aiword.ui.model;

/**
 * 绘本的问题
 */
public class BookQuestion {
    public String desc;
    public String audioUrl;
    public long id;
}
