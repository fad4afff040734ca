/*
 * Contract for models that transform fields after loading: ListModel and BaseListModel2 forward
 * decode to their contents, and Game decrypts its URL.
 */
package com.melnodex.child.games.babysong.model;

public interface IDecode {
    public void decode();
}
