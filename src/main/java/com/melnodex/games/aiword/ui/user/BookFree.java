/*
 * Serializable pair of total and current counts for the free quota.
 */
package com.melnodex.games.aiword.ui.user;

import java.io.Serializable;

public class BookFree implements Serializable {
    public int total;
    public int cur;
}
