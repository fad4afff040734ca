/*
 * Three index counters and a saveTime, all starting at 0.
 */
package com.melnodex.games.aiword.ui.model;

import java.io.Serializable;

public class ReviewIndex implements Serializable {
    public int learnIndex = 0;
    public int writeIndex = 0;
    public int findIndex = 0;
    public long saveTime = 0;
}
