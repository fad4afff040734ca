package com.melnodex.child.games.babysong.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * One subject row of the subjects page: a name, a recommendation picture and its albums
 * ({id, name, recpic, list:[VideoAlbum]}). isHis marks the "recently played" row built locally.
 */
public class VideoSubject implements Serializable, ICDN {
    public int id;
    public String name;
    public String recpic;
    public List<VideoAlbum> list;
    public boolean isHis = false;

    /** The subject opened as an album page of its own, under the given root and path. */
    public VideoAlbum toVideoAlbum(int rootid, String pathid) {
        VideoAlbum album = new VideoAlbum();
        album.id = id;
        album.name = name;
        album.pic = recpic;
        album.rootid = rootid;
        album.pathid = pathid;
        return album;
    }

    @Override
    public void setCDNHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            // Like the albums' pic, recpic has no "http" check, so call this once.
            if (!TextUtils.isEmpty(recpic)) {
                recpic = host + recpic;
            }
            if (list != null) {
                // The subject's albums are prefixed with the same host. Null entries are skipped.
                for (VideoAlbum album : list) {
                    if (album != null) {
                        album.setCDNHost(host);
                    }
                }
            }
        }
    }
}
