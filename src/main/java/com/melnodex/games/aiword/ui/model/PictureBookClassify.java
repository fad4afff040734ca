/*
 * A name with a checked flag, with no behavior.
 */
package com.melnodex.games.aiword.ui.model;

public class PictureBookClassify {

    public String name;
    public boolean checked;
}
