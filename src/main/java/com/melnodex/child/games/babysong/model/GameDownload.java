/*
 * Stored record of a game download, kept by id through the GameDownload DAO that
 * GameDownloadManager uses. It carries the game's fields plus filePath, downloadState and a
 * checked selection flag. It converts to a CommonBean for DownloadTask and back to a Game, and it
 * sorts by downloadState.
 */
package com.melnodex.child.games.babysong.model;

import com.melnodex.child.story.data.CommonBean;

import java.io.Serializable;

public class GameDownload implements Serializable, Comparable<GameDownload> {

    /**
     * Primary key of the stored row; GameDownloadManager's handler rebuilds it from the bean's int
     * tableId.
     */
    public long id;
    /**
     * Same fixed value as Game's, so serialized rows stay readable as fields change.
     */
    private static final long serialVersionUID = -6545845431100776483L;

    public boolean isDownloading;
    public boolean isDown;
    public int progress;
    /**
     * Selection flag, false on each instance built with the no-argument constructor; neither
     * conversion copies it.
     */
    public boolean checked;
    public String name;

    public String pic;
    public String game_url;
    public String album;
    public long playcnt;
    public boolean isnew;
    public String desc;
    public boolean isvip;
    public int ver;
    /**
     * GameDownloadManager.addDownload sets it to System.currentTimeMillis() when it queues the
     * download.
     */
    public long time;
    public int gtype;

    public int oriprice;
    public int price;
    public int vprice;
    public int lock;
    public int tracks;
    public int buytype;
    public int vip;

    public int ori;
    /**
     * Stays at its default 0 through Game.getDownload and addDownload; DownloadHandler sets 1 on
     * completion.
     */
    public int downloadState;
    /**
     * Zip path that addDownload builds from the category directory, id and ver; removeDownload
     * deletes the file at this path.
     */
    public String filePath;

    public GameDownload() {
        this.checked = false;
    }

    /**
     * Passes filePath to the task through subtitle and narrows id to int for tableId. The handler
     * widens tableId back to find this row, which works only while ids fit in an int. tags, lock,
     * tracks and buytype are not carried.
     */
    public CommonBean getCommonBean() {
        CommonBean bean = new CommonBean();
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
        bean.subtitle = filePath;
        bean.origin = ori;

        bean.oriPrice = oriprice;
        bean.price = price;
        bean.vipPrice = vprice;

        bean.vip = vip;
        return bean;
    }

    /**
     * All-argument constructor; checked and the view flags are taken as given, not set to
     * defaults.
     */
    public GameDownload(String name, long id, String pic, String game_url, String album, long playcnt, boolean isnew, String desc, boolean isvip, int ver, long time, int gtype, int downloadState, int ori, int lock, int tracks, int vip, int oriprice, int price, int vprice, int buytype, boolean checked, boolean isDown, boolean isDownloading, int progress, String filePath) {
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
        this.downloadState = downloadState;
        this.ori = ori;
        this.lock = lock;
        this.tracks = tracks;
        this.vip = vip;
        this.oriprice = oriprice;
        this.price = price;
        this.vprice = vprice;
        this.buytype = buytype;
        this.checked = checked;
        this.isDown = isDown;
        this.isDownloading = isDownloading;
        this.progress = progress;
        this.filePath = filePath;
    }

    /**
     * Rebuilds a Game without lock, tracks, tags, time or the view flags, so those keep their
     * defaults on the returned Game.
     */
    public Game getGame() {
        Game game = new Game();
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
        game.buytype = this.buytype;
        game.vip = this.vip;
        return game;
    }


    public String getAlbum() {
        return this.album;
    }

    public int getBuytype() {
        return this.buytype;
    }

    public boolean getChecked() {
        return this.checked;
    }

    public String getDesc() {
        return this.desc;
    }

    public int getDownloadState() {
        return this.downloadState;
    }

    public String getFilePath() {
        return this.filePath;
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

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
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

    @Override
    public int compareTo(GameDownload o) {
        return this.downloadState - o.downloadState;
    }
}
