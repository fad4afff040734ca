/*
 * Holds a lightweight list entry in public fields and derives from them the same strings
 * CommonBean does: a per-entry table name from mediaType, a display title that appends the artist
 * when present, and an identity key. The key uses suffix where CommonBean uses sourceTag.
 */
package com.melnodex.child.story.data;

import android.graphics.Bitmap;

import com.melnodex.core.utils.StringUtils;

public class SimpleBean {
    public String originalTitle;
    public String suffix = "";
    public String extra;
    public String title;
    public int tableId;
    public int position;
    public String artist = "";
    public int mediaType; // 0.数据歌曲表 1.数据界面表 2.歌曲表章节表3.本地数据库表
    public Bitmap bitmap;
    public int chapterCount;
    public int count;
    public String imageUrl;
    public int popularity;
    public int newChapterCount;

    public SimpleBean() {
    }

    /**
     * tableId 7 gives "7_chapter_V2" for mediaType 2, "7_local" for 3 and "7_song_V2" for any
     * other value.
     */
    public String getTableName() {
        if (mediaType == 2) {
            return this.tableId + "_chapter_V2";
        }
        if (mediaType == 3) {
            return this.tableId + "_local";
        }
        return this.tableId + "_song_V2";
    }

    public String getDisplayTitle() {
        if (StringUtils.isEmpty(artist)) {
            return title;
        }

        return title + " - " + artist;
    }

    /**
     * Records titleName as both title and originalTitle, so title can be changed later while
     * originalTitle keeps the first value.
     */
    public SimpleBean(int id, int cnt, int idx, String titleName) {
        this.tableId = id;
        this.chapterCount = cnt;
        this.position = idx;
        this.title = titleName;
        this.originalTitle = titleName;
    }

    /**
     * suffix defaults to "", so tableId 7 with mediaType 0 gives "7_0".
     */
    public String getKey() {
        return tableId + suffix + "_" + mediaType;
    }

    @Override
    public String toString() {
        return "tableid = " + tableId + "; title = " + title + "; count = "
                + count + "; popularity = " + popularity + "; imageurl = "
                + imageUrl + "; bitmap = " + bitmap + "; newchapter = "
                + newChapterCount + " ;";
    }
}
