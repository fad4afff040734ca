package com.melnodex.child.games.babysong.model;

import android.text.TextUtils;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SourceType;

import java.io.Serializable;

/**
 * One video album (or category) in the B list shape ({id, name, pic, tags, tracks, playcnt, mark,
 * cid, cname, restype, ...}); pic and mark are relative to the response's cdnhost until
 * setCDNHost is called. cid / cname name the album's current video. parentId, pName and pImgUrl
 * describe the parent album a history entry belongs to; rootid, pathid, from, vv and the key
 * fields say where the album was opened from, for history and analytics.
 */
public class VideoAlbum implements Serializable, ICDN {
    public int id;
    public String name;
    public String pic;
    public String tags;
    public int tracks;
    public long playcnt;
    public String mark;
    public int cid;
    public String cname;
    public String restype = "melnodex";
    /** DownloadChecker's flags (bit 1: no download). */
    public int banlist;

    public int rootid;
    public String pathid;
    public String from;
    public String vv;
    public String pv_key;
    public String ev_key;
    public int parentId;
    public String pName;
    public String pImgUrl;
    public boolean isHis = false;
    public boolean isFromStar = false;
    public boolean isUploadName = false;

    /**
     * The album a bean stands for. A history bean's guid is its parent id and its parent name and
     * picture fill pName / pImgUrl; a guid that is not a number leaves parentId 0.
     */
    public static VideoAlbum fromCommonBean(CommonBean bean) {
        // Fields the bean does not carry stay at their defaults: mark, cid, cname, pathid, from,
        // vv, the keys and the flags.
        VideoAlbum album = new VideoAlbum();
        album.id = bean.tableId;
        album.name = bean.title;
        album.pic = bean.imageUrl;
        album.tags = bean.labels;
        album.tracks = bean.childNum;
        album.playcnt = bean.playCount;
        album.rootid = bean.rootId;
        // A bean with no source type falls back to the same "melnodex" default the field starts
        // with.
        album.restype = bean.resType == null ? "melnodex" : bean.resType.getCode();
        album.isUploadName = bean.isUploadName;
        album.banlist = bean.banList;
        try {
            // A null or non-numeric guid throws NumberFormatException, so the album gets no parent
            // and parentId stays 0.
            album.parentId = Integer.parseInt(bean.guid);
        } catch (Exception e) {
            album.parentId = 0;
        }
        album.pName = bean.parentName;
        album.pImgUrl = bean.parentImgUrl;
        return album;
    }

    public CommonBean toCommonBean() {
        CommonBean bean = new CommonBean();
        bean.tableId = id;
        bean.title = name;
        bean.name = name;
        bean.imageUrl = pic;
        bean.labels = tags;
        bean.childNum = tracks;
        bean.playCount = playcnt;
        bean.rootId = rootid;
        bean.resType = SourceType.parse(restype);
        bean.isUploadName = isUploadName;
        bean.banList = banlist;
        // parentId 0 means no parent and goes back as a null guid. A guid of "0" therefore does
        // not survive a round trip.
        bean.guid = parentId == 0 ? null : String.valueOf(parentId);
        bean.parentName = pName;
        bean.parentImgUrl = pImgUrl;
        return bean;
    }

    @Override
    public void setCDNHost(String host) {
        // An empty host leaves pic and mark relative.
        if (!TextUtils.isEmpty(host)) {
            // pic has no "http" check, unlike mark, so call this once per object.
            if (!TextUtils.isEmpty(pic)) {
                pic = host + pic;
            }
            if (!TextUtils.isEmpty(mark) && !mark.startsWith("http")) {
                mark = host + mark;
            }
        }
    }
}
