/*
 * Models one page of a list response read with Gson. Page-level fields hold the list type, current
 * page, a hasmore flag, a method value and a CDN host, and the data field holds the page's
 * entries. Each Data entry can be turned into a CommonBean with toCommonBean for use by the rest
 * of the app. Fields without annotations map to JSON keys of the same name.
 */
package com.melnodex.child.story.gson;

import com.melnodex.child.story.data.CommonBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BuyListBean {
    private String listtype;
    private int curpage;
    /**
     * An integer flag, not a boolean, kept exactly as it appears in the response.
     */
    private int hasmore;
    /**
     * Stays null when the response has no data key; callers should check before iterating.
     */
    private List<Data> data;
    private int method;
    private String cdnhost;

    public BuyListBean(){
    }

    public BuyListBean(String listtype, int curpage, int hasmore, List<Data> data, int method, String cdnhost) {
        this.listtype = listtype;
        this.curpage = curpage;
        this.hasmore = hasmore;
        this.data = data;
        this.method = method;
        this.cdnhost = cdnhost;
    }

    public String getCdnhost() {
        return cdnhost;
    }

    public int getCurpage() {
        return curpage;
    }

    public List<Data> getData() {
        return data;
    }

    public int getHasmore() {
        return hasmore;
    }

    public String getListtype() {
        return listtype;
    }

    public int getMethod() {
        return method;
    }

    public void setCdnhost(String cdnhost) {
        this.cdnhost = cdnhost;
    }

    public void setCurpage(int curpage) {
        this.curpage = curpage;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public void setHasmore(int hasmore) {
        this.hasmore = hasmore;
    }

    public void setListtype(String listtype) {
        this.listtype = listtype;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    /**
     * One list entry; it is an inner class, so each Data belongs to an enclosing BuyListBean
     * instance.
     */
    public class Data {
        private int id;
        private String name;
        private int method;

        public Data(){

        }

        /**
         * Gson reads the cover URL from either "pic" or "cdnpic" and writes it back under "pic".
         */
        @SerializedName(value = "pic", alternate = "cdnpic")
        private String cdnpic;
        private int tracks;
        private int buytracks;
        /**
         * Accepts both "game_url" and "gameUrl" on input and writes "game_url".
         */
        @SerializedName(value = "game_url", alternate = "gameUrl")
        private String gameUrl;
        private String album;
        private int ver;
        private int gtype;
        private int ori;


        /**
         * Copies the entry's fields into a new CommonBean. It maps tracks to childNum, ver to
         * version and ori to origin, and sets the URL through setPlayableUrl instead of assigning
         * a field. The buytracks value is not copied.
         */
        public CommonBean toCommonBean(){
            CommonBean commonBean = new CommonBean();
            commonBean.tableId=id;
            commonBean.title=name;
            commonBean.method=method;
            commonBean.imageUrl=cdnpic;
            commonBean.childNum=tracks;
            commonBean.setPlayableUrl(gameUrl);
            commonBean.album=album;
            commonBean.version = ver;
            commonBean.gType = gtype;
            commonBean.origin = ori;
            return commonBean;
        }

        public String getAlbum() {
            return album;
        }

        public int getBuytracks() {
            return buytracks;
        }

        public String getCdnpic() {
            return cdnpic;
        }

        public String getGameUrl() {
            return gameUrl;
        }

        public int getGtype() {
            return gtype;
        }

        public int getId() {
            return id;
        }

        public int getMethod() {
            return method;
        }

        public String getName() {
            return name;
        }

        public int getOri() {
            return ori;
        }

        /**
         * Returns the same field as getCdnpic, matching the "pic" JSON name.
         */
        public String getPic() {
            return cdnpic;
        }

        public int getTracks() {
            return tracks;
        }

        public int getVer() {
            return ver;
        }

        public void setAlbum(String album) {
            this.album = album;
        }

        public void setBuytracks(int buytracks) {
            this.buytracks = buytracks;
        }

        public void setCdnpic(String cdnpic) {
            this.cdnpic = cdnpic;
        }

        public void setGameUrl(String gameUrl) {
            this.gameUrl = gameUrl;
        }

        public void setGtype(int gtype) {
            this.gtype = gtype;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setMethod(int method) {
            this.method = method;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOri(int ori) {
            this.ori = ori;
        }

        public void setTracks(int tracks) {
            this.tracks = tracks;
        }

        public void setVer(int ver) {
            this.ver = ver;
        }

        /**
         * Sets every field, including buytracks, which toCommonBean later drops.
         */
        public Data(int id, String name, int method, String cdnpic, int tracks, int buytracks, String gameUrl, String album, int ver, int gtype, int ori) {
            this.id = id;
            this.name = name;
            this.method = method;
            this.cdnpic = cdnpic;
            this.tracks = tracks;
            this.buytracks = buytracks;
            this.gameUrl = gameUrl;
            this.album = album;
            this.ver = ver;
            this.gtype = gtype;
            this.ori = ori;
        }
    }
}
