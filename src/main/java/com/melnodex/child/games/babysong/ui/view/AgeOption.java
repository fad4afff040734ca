/*
 * Plain pair of an age value and the string resource that labels it.
 */
package com.melnodex.child.games.babysong.ui.view;

public class AgeOption {
    public int ageId;
    public int labelResId;
}
