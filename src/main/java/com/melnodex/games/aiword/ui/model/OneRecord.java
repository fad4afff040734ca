/*
 * One date string with its value, and GrowRecord builds sorted lists of these.
 */
package com.melnodex.games.aiword.ui.model;

import java.io.Serializable;

public class OneRecord implements Serializable {
    public String date;
    public int value;
}
