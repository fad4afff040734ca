/*
 * A level number with a date string, and ApiResult.levels holds a list of these.
 */
package com.melnodex.games.aiword.ui.model;

public class UserLevel {

    public int level;
    public String date;
}
