/*
 * Pairs cur with total, and ApiResult holds two of these, record and ulike.
 */
package com.melnodex.games.aiword.ui.model;

public class LevelTarget {
    public int cur;
    public int total;
}
