/*
 * Serializable record for one game category with public fields; playcnt and method start at zero,
 * and the rest take Java's default values.
 */
package com.melnodex.child.games.babysong.model;

import java.io.Serializable;

public class GameClassify implements Serializable {
    public int id;
    public String name;
    public String desc;
    public String pic;
    public boolean isend;
    public int playcnt = 0;
    public int tracks;
    public boolean isnew;
    public int method = 0;
}
