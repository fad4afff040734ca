/*
 * Holds code, pn, hasmore and msg from a response, with no behavior.
 */
package com.melnodex.games.aiword.ui.model;

public class Status {
    public int code, pn;
    public boolean hasmore;
    public String msg;

}
