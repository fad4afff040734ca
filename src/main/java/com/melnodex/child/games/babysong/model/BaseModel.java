/*
 * Page model with header fields and two ListModel sections, nav and list. setCDNHost prefixes pic
 * and forwards the host to both sections. toVideoAlbum copies the header into a VideoAlbum, and
 * hasNav tells whether nav holds any element.
 */
package com.melnodex.child.games.babysong.model;

import android.text.TextUtils;

import java.util.List;

public class BaseModel<N, L> implements ICDN {

    public int banlist;
    public String cdnhost;

    public int id;
    public String pic;
    public String name;
    public String tags;

    public int tracks;

    public ListModel<N> nav = null;

    public ListModel<L> list = null;

    @Override
    public void setCDNHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            if (!TextUtils.isEmpty(pic)) {
                pic = host + pic;
            }
        }

        // Forwarded even when host is empty, because ListModel.setCDNHost ignores an empty host
        // itself.
        if (nav != null) {
            nav.setCDNHost(host);
        }

        if (list != null) {
            list.setCDNHost(host);
        }
    }


    public VideoAlbum toVideoAlbum() {
        VideoAlbum album = new VideoAlbum();
        album.id = this.id;
        album.name = this.name;
        album.pic = this.pic;
        album.tags = this.tags;
        album.tracks = this.tracks;
        album.banlist = this.banlist;

        return album;
    }

    public boolean hasNav() {
        return nav != null && nav.data != null && nav.data.size() > 0;
    }

}
