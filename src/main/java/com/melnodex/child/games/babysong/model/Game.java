/*
 * Game record loaded from the server and passed around the app. setCDNHost prefixes pic and
 * game_url with the host, and decode decrypts game_url for VIP entries. fromCommonBean,
 * getCommonBean and getDownload copy fields between Game, CommonBean and GameDownload. The
 * all-argument constructor and the accessors carry isDownloading, isDown, progress and isHis, but
 * none of the three conversions copies them.
 */
package com.melnodex.child.games.babysong.model;

import android.text.TextUtils;

import app.support.AesCrypto;

import com.melnodex.child.story.data.CommonBean;

import java.io.Serializable;

public class Game implements Serializable, ICDN, IDecode {

    /**
     * Fixed so that serialized instances stay readable after fields are added.
     */
    private static final long serialVersionUID = -6545845431100776483L;
    public boolean isDownloading;
    public boolean isDown;
    public int progress;
    public String name;
    /**
     * A long here, but getCommonBean narrows it to int; GameDownloadManager uses it to spot an id
     * that is already running or waiting.
     */
    public long id;
    public String pic;
    public String game_url;
    public String album;
    public long playcnt;
    public boolean isnew;
    public String desc;
    public boolean isvip;
    /**
     * GameDownloadManager puts it in the file name, so version 3 of id 42 is stored as 42_v3.zip.
     */
    public int ver;
    /**
     * Not set by fromCommonBean or getDownload; GameDownloadManager stamps the download's own time
     * when it queues the download.
     */
    public long time;
    /**
     * Chooses the download directory: GameDownloadManager.getDownloadCategory maps 1 to 22 and any
     * other value to 14.
     */
    public int gtype;
    public int ori;
    public String tags;
    public int lock;
    public int tracks;
    /**
     * Any value above 0 makes decode treat game_url as encrypted.
     */
    public int vip;
    public int oriprice;
    public int price;
    public int vprice;
    public int buytype;
    public boolean isHis;

    public Game() {
    }


    /**
     * Leaves isvip, time and the view flags at their defaults. getCommonBean does write isVip, so
     * a round trip through CommonBean loses isvip.
     */
    public static Game fromCommonBean(CommonBean bean) {
        Game selfNews = new Game();
        selfNews.id = bean.tableId;

        selfNews.name = bean.title;
        selfNews.pic = bean.imageUrl;
        selfNews.game_url = bean.url;
        selfNews.album = bean.album;
        selfNews.playcnt = bean.playCount;
        selfNews.isnew = bean.isFlagB;
        selfNews.desc = bean.extraStr5;
        selfNews.ver = bean.version;
        selfNews.gtype = bean.gType;
        selfNews.ori = bean.origin;

        selfNews.tags = bean.labels;

        selfNews.oriprice = bean.oriPrice;
        selfNews.price = bean.price;
        selfNews.vprice = bean.vipPrice;
        selfNews.lock = bean.lock;
        selfNews.tracks = bean.childNum;
        selfNews.buytype = bean.buyType;
        selfNews.vip = bean.vip;
        return selfNews;
    }

    @Override
    public void decode() {
        if (vip > 0 && game_url != null) {
            game_url = AesCrypto.decryptSafe(game_url);
        }
    }

    public CommonBean getCommonBean() {
        // Unlike GameDownload.getCommonBean, this copies tags, lock, tracks and buytype but leaves
        // subtitle unset, because Game has no file path.
        CommonBean bean = new CommonBean();
        // Narrowing cast: ids that do not fit in an int wrap around here.
        bean.tableId = (int) id;
        bean.title = name;
        bean.imageUrl = pic;
        bean.url = game_url;
        bean.album = album;
        bean.playCount = playcnt;
        bean.isFlagB = isnew;
        bean.extraStr5 = desc;
        bean.isVip = isvip;
        bean.version = ver;
        bean.gType = gtype;
        bean.origin = ori;

        bean.labels = tags;

        bean.oriPrice = oriprice;
        bean.price = price;
        bean.vipPrice = vprice;
        bean.lock = lock;
        bean.childNum = tracks;

        bean.buyType = buytype;
        bean.vip = vip;
        return bean;
    }

    public GameDownload getDownload() {
        // Leaves tags behind because GameDownload has no such field.
        // GameDownloadManager.addDownload later fills time and filePath, and its handler sets
        // downloadState on completion.
        GameDownload game = new GameDownload();
        game.id = this.id;
        game.name = this.name;
        game.pic = this.pic;
        game.game_url = this.game_url;
        game.album = this.album;
        game.playcnt = this.playcnt;
        game.isnew = this.isnew;
        game.desc = this.desc;
        game.isvip = this.isvip;
        game.ver = this.ver;
        game.gtype = this.gtype;
        game.ori = this.ori;
        game.oriprice = this.oriprice;
        game.price = this.price;
        game.vprice = this.vprice;
        game.lock = this.lock;
        game.tracks = this.tracks;
        int vip = this.vip;
        game.buytype = this.buytype;
        game.vip = vip;
        return game;
    }

    @Override
    public void setCDNHost(String h) {
        if (!TextUtils.isEmpty(h)) {
            pic = h + pic;
            game_url = h + game_url;
        }
    }

    /**
     * The only way shown to set the four view flags at once; it also takes time, which no
     * conversion fills.
     */
    public Game(String name, long id, String pic, String game_url, String album, long playcnt, boolean isnew,
                String desc, boolean isvip, int ver, long time, int gtype, int ori, String tags, int lock, int tracks,
                int vip, int oriprice, int price, int vprice, int buytype, boolean isDown, boolean isDownloading,
                int progress, boolean isHis) {
        this.name = name;
        this.id = id;
        this.pic = pic;
        this.game_url = game_url;
        this.album = album;
        this.playcnt = playcnt;
        this.isnew = isnew;
        this.desc = desc;
        this.isvip = isvip;
        this.ver = ver;
        this.time = time;
        this.gtype = gtype;
        this.ori = ori;
        this.tags = tags;
        this.lock = lock;
        this.tracks = tracks;
        this.vip = vip;
        this.oriprice = oriprice;
        this.price = price;
        this.vprice = vprice;
        this.buytype = buytype;
        this.isDown = isDown;
        this.isDownloading = isDownloading;
        this.progress = progress;
        this.isHis = isHis;
    }

    public String getAlbum() {
        return this.album;
    }

    public int getBuytype() {
        return this.buytype;
    }

    public String getDesc() {
        return this.desc;
    }

    public String getGame_url() {
        return this.game_url;
    }

    public int getGtype() {
        return this.gtype;
    }

    public long getId() {
        return this.id;
    }

    public boolean getIsDown() {
        return this.isDown;
    }

    public boolean getIsDownloading() {
        return this.isDownloading;
    }

    public boolean getIsHis() {
        return this.isHis;
    }

    public boolean getIsnew() {
        return this.isnew;
    }

    public boolean getIsvip() {
        return this.isvip;
    }

    public int getLock() {
        return this.lock;
    }

    public String getName() {
        return this.name;
    }

    public int getOri() {
        return this.ori;
    }

    public int getOriprice() {
        return this.oriprice;
    }

    public String getPic() {
        return this.pic;
    }

    public long getPlaycnt() {
        return this.playcnt;
    }

    public int getPrice() {
        return this.price;
    }

    public int getProgress() {
        return this.progress;
    }

    public String getTags() {
        return this.tags;
    }

    public long getTime() {
        return this.time;
    }

    public int getTracks() {
        return this.tracks;
    }

    public int getVer() {
        return this.ver;
    }

    public int getVip() {
        return this.vip;
    }

    public int getVprice() {
        return this.vprice;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setBuytype(int buytype) {
        this.buytype = buytype;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setGame_url(String game_url) {
        this.game_url = game_url;
    }

    public void setGtype(int gtype) {
        this.gtype = gtype;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsDown(boolean isDown) {
        this.isDown = isDown;
    }

    public void setIsDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    public void setIsHis(boolean isHis) {
        this.isHis = isHis;
    }

    public void setIsnew(boolean isnew) {
        this.isnew = isnew;
    }

    public void setIsvip(boolean isvip) {
        this.isvip = isvip;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOri(int ori) {
        this.ori = ori;
    }

    public void setOriprice(int oriprice) {
        this.oriprice = oriprice;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPlaycnt(long playcnt) {
        this.playcnt = playcnt;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTracks(int tracks) {
        this.tracks = tracks;
    }

    public void setVer(int ver) {
        this.ver = ver;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setVprice(int vprice) {
        this.vprice = vprice;
    }

}
