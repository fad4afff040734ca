package com.melnodex.child.games.babysong.model;

import android.text.TextUtils;

import com.melnodex.child.story.data.CommonBean;

import java.io.Serializable;

/**
 * One video of an album in the B list shape ({id, name, pic, tags, tracks, playcnt, album, ...});
 * pic is relative to the response's cdnhost until setCDNHost is called. isHis marks the entry
 * shown as "last played".
 */
public class Video implements Serializable, ICDN {
    public int id;
    public String name;
    public String pic;
    public String tags;
    public int tracks;
    public long playcnt;
    public String album;
    public String mark;
    /** The play url (relative to cdnhost like pic). */
    public String url;
    public boolean isHis = false;

    /**
     * mark and isHis are not read from the bean, so they stay null and false.
     */
    public static Video fromCommonBean(CommonBean bean) {
        Video video = new Video();
        video.id = bean.tableId;
        video.name = bean.title;
        video.pic = bean.imageUrl;
        video.tags = bean.labels;
        video.tracks = bean.childNum;
        video.playcnt = bean.playCount;
        video.album = bean.album;
        video.url = bean.url;
        return video;
    }

    /**
     * A round trip keeps the fields copied here; mark and isHis are lost.
     */
    public CommonBean toCommonBean() {
        CommonBean bean = new CommonBean();
        bean.tableId = id;
        bean.title = name;
        bean.name = name;
        bean.imageUrl = pic;
        bean.labels = tags;
        bean.childNum = tracks;
        bean.playCount = playcnt;
        bean.album = album;
        bean.url = url;
        bean.method = 16;
        return bean;
    }

    @Override
    public void setCDNHost(String host) {
        // An empty host leaves every path relative.
        if (!TextUtils.isEmpty(host)) {
            if (!TextUtils.isEmpty(pic)) {
                // pic is not checked for "http", so call this once per object; a second call
                // prefixes pic again.
                pic = host + pic;
            }
            // A url that is already absolute is kept as it is.
            if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
                url = host + url;
            }
            if (!TextUtils.isEmpty(mark) && !mark.startsWith("http")) {
                mark = host + mark;
            }
        }
    }
}
