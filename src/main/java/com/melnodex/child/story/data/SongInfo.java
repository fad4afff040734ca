/*
 * Plain record of a song's name, artist, count, popularity, table id and extra text. toString
 * lists every field except extra.
 */
package com.melnodex.child.story.data;

public class SongInfo {
	public String name;
	public String artist;
	public int count;
	public String popularity;
	public int tableId;
	public String extra;
	
	@Override
	public String toString() {
		return "name = " + name + "; artist = " + artist + "; count = " + count
				+ "; popularity = " + popularity + "; tableid = " + tableId
				+ " ;";
	}
}
