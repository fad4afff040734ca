/*
 * Album entry with display and count fields; setCDNHost prepends a non-empty host to pic on each
 * call.
 */
package com.melnodex.child.games.babysong.model;

import android.text.TextUtils;

import java.io.Serializable;

public class GameAlbum implements Serializable, ICDN {

    public String pic;
    public String name;

    public String desc;
    public int tracks;
    public int id;

    public int playcnt;
    public int method;
    public boolean isnew;
    public boolean isend;

    public GameAlbum() {
    }

    @Override
    public void setCDNHost(String h) {
        if (!TextUtils.isEmpty(h)) {
            pic = h + pic;
        }
    }
}
