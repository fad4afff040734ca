/*
 * Holds one download-collection row and converts it to and from the shared CommonBean.
 * fromCommonBean copies the bean's fields into the columns and stamps createTime, and toCommonBean
 * copies the same columns back. toBeanList runs toCommonBean over a list, then puts collType and
 * downloadingNums on each wrapper, because the bean has no field for them. Fields are paired by
 * position, not by name, so uid holds the bean's createTime, summary its extraUrl and duration its
 * count. A new column therefore needs a matching line in both conversions. Some getters and
 * setters are aliases that read or write the same field as another accessor.
 */
package history;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.CommonBeanWrapper;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.SourceType;

import java.util.List;

/**
 * One download collection (an album whose episodes or songs are cached), a row of the
 * DOWN_COLL_DATA table (DownCollDataDao). collType is 2 for a video collection and 3 for an audio
 * one; childNum counts the finished downloads and downloadingNums the pending ones. The helper code
 * also reads these under other names: rank = childNum, sourceType = downloadingNums, kind = rid,
 * savedTime = createTime. The CommonBean side follows the same column meaning as HistoryRecord.
 */
public class CollectedStory {
    /**
     * Row key. Neither conversion reads or writes it, so a row built by fromCommonBean has a null
     * id.
     */
    private Long id;
    private int rootId;
    private String parentId;
    private int rid;
    private long uid;
    private String name;
    private String uname;
    private String album;
    private String artist;
    private String url;
    private String summary;
    private int duration;
    private long playcnt;
    private int scorecnt;
    private int requestType;
    private String searchKey;
    /**
     * Carried both ways as the bean's childNum. setRank also writes it, so setRank and setChildNum
     * overwrite each other.
     */
    private int childNum;
    /**
     * Neither conversion touches it; only the full constructor and setPlayTo give it a value, so
     * fromCommonBean leaves it 0.
     */
    private int playTo;
    private int series;
    private int isMusic;
    private int cateId;
    private int fileSize;
    private String res1;
    private String res2;
    private String res3;
    private int download;
    private String imgUrl;
    private int isVip;
    private String resType;
    private int collType;
    private long createTime;
    /**
     * Like playTo, it is set only through the full constructor or setPlayProg and is not copied to
     * the bean.
     */
    private int playProg;
    /**
     * fromCommonBean leaves it 0 and toCommonBean does not carry it. It reaches the download lists
     * only as the wrapper total in toBeanList.
     */
    private int downloadingNums;

    /**
     * Leaves every field at its Java default: null for the id and the strings, 0 for the numbers.
     */
    public CollectedStory() {
    }

    /** Column-order constructor used by DownCollDataDao.readEntity. */
    public CollectedStory(Long id, int rootId, String parentId, int rid, long uid, String name,
                          String uname, String album, String artist, String url, String summary,
                          int duration, long playcnt, int scorecnt, int requestType, String searchKey,
                          int childNum, int playTo, int series, int isMusic, int cateId, int fileSize,
                          String res1, String res2, String res3, int download, String imgUrl,
                          int isVip, String resType, int collType, long createTime, int playProg,
                          int downloadingNums) {
        // Assigns each argument unchanged, with no checks. Many neighbouring parameters share a
        // type (int or String), so swapping two of them still compiles; keep the order in step
        // with the column order.
        this.id = id;
        this.rootId = rootId;
        this.parentId = parentId;
        this.rid = rid;
        this.uid = uid;
        this.name = name;
        this.uname = uname;
        this.album = album;
        this.artist = artist;
        this.url = url;
        this.summary = summary;
        this.duration = duration;
        this.playcnt = playcnt;
        this.scorecnt = scorecnt;
        this.requestType = requestType;
        this.searchKey = searchKey;
        this.childNum = childNum;
        this.playTo = playTo;
        this.series = series;
        this.isMusic = isMusic;
        this.cateId = cateId;
        this.fileSize = fileSize;
        this.res1 = res1;
        this.res2 = res2;
        this.res3 = res3;
        this.download = download;
        this.imgUrl = imgUrl;
        this.isVip = isVip;
        this.resType = resType;
        this.collType = collType;
        this.createTime = createTime;
        this.playProg = playProg;
        this.downloadingNums = downloadingNums;
    }

    /** A collection row for the bean (an album), of the given collection type, stamped now. */
    public static CollectedStory fromCommonBean(CommonBean bean, int collType) {
        // bean must be non-null, since its fields are read straight away. id, playTo, playProg and
        // downloadingNums are not set here and keep their defaults.
        CollectedStory c = new CollectedStory();
        c.parentId = bean.guid;
        c.rootId = bean.rootId;
        c.rid = bean.tableId;
        // The uid column carries the bean's createTime, not a separate value, and toCommonBean
        // writes it back to the same bean field.
        c.uid = bean.createTime;
        c.name = bean.title;
        c.uname = bean.name;
        c.album = bean.album;
        c.artist = bean.artist;
        c.url = bean.url;
        c.summary = bean.extraUrl;
        c.duration = bean.count;
        c.playcnt = bean.playCount;
        c.scorecnt = bean.sortType;
        c.requestType = bean.method;
        c.searchKey = bean.searchKey;
        c.childNum = bean.childNum;
        // series, isMusic, cateId and fileSize hold the bean's stateCode, totalPages, updateCount
        // and totalChapters; go by the bean field, not the column name.
        c.series = bean.stateCode;
        c.isMusic = bean.totalPages;
        c.cateId = bean.updateCount;
        c.fileSize = bean.totalChapters;
        c.res1 = bean.parentImgUrl;
        c.res2 = bean.parentName;
        c.res3 = bean.labels;
        c.download = bean.wordCount;
        c.imgUrl = bean.imageUrl;
        // Stored as 1 or 0 because the column is an int; toCommonBean treats only 1 as true.
        c.isVip = bean.isVip ? 1 : 0;
        // A null resType is stored as null rather than as a code. Otherwise its code string is
        // stored, and toCommonBean turns it back into a SourceType with SourceType.parse.
        c.resType = bean.resType == null ? null : bean.resType.getCode();
        c.collType = collType;
        // Stamped at conversion time, so two calls for the same bean give different times.
        // setSavedTime can overwrite it later.
        c.createTime = System.currentTimeMillis();
        return c;
    }

    /** The reverse of {@link #fromCommonBean}; needs a non-null row. */
    public static CommonBean toCommonBean(CollectedStory c) {
        // c must be non-null. id, collType, createTime, playTo, playProg and downloadingNums have
        // no bean field here and are dropped; toBeanList puts two of them back on the wrapper.
        CommonBean bean = new CommonBean();
        bean.guid = c.parentId;
        bean.rootId = c.rootId;
        bean.tableId = c.rid;
        bean.createTime = c.uid;
        bean.title = c.name;
        bean.name = c.uname;
        bean.album = c.album;
        bean.artist = c.artist;
        bean.url = c.url;
        bean.extraUrl = c.summary;
        bean.count = c.duration;
        bean.playCount = c.playcnt;
        bean.sortType = c.scorecnt;
        bean.method = c.requestType;
        bean.searchKey = c.searchKey;
        bean.childNum = c.childNum;
        bean.stateCode = c.series;
        bean.totalPages = c.isMusic;
        bean.updateCount = c.cateId;
        bean.totalChapters = c.fileSize;
        bean.parentImgUrl = c.res1;
        bean.parentName = c.res2;
        bean.labels = c.res3;
        bean.wordCount = c.download;
        bean.imageUrl = c.imgUrl;
        // Any stored value other than 1, such as 2 or -1, reads as not VIP.
        bean.isVip = c.isVip == 1;
        bean.resType = SourceType.parse(c.resType);
        return bean;
    }

    /**
     * Wraps the collections for the download lists. The wrapper's duration carries the collection
     * type (2 video, 3 audio; 1 is kept for the in-progress entry) and its total the pending count.
     * Empty for null input, never null.
     */
    public static PagedList<CommonBeanWrapper> toBeanList(List<CollectedStory> list) {
        // Output order follows the input list. Nothing is sorted or deduplicated here, so two rows
        // for the same collection both appear.
        PagedList<CommonBeanWrapper> items = new PagedList<>();
        if (list == null) {
            return items;
        }
        for (CollectedStory c : list) {
            // Null entries are skipped, so the result can be shorter than the input.
            if (c == null) {
                continue;
            }
            CommonBeanWrapper w = new CommonBeanWrapper(toCommonBean(c));
            // Example: an audio collection with collType 3 and downloadingNums 2 gives a wrapper
            // with duration 3 and total 2, while the wrapped bean holds neither value.
            w.setDuration(c.collType);
            w.setTotal(c.downloadingNums);
            items.add(w);
        }
        return items;
    }

    /** Finished downloads, the same value as {@link #getChildNum()}. */
    public int getRank() { return childNum; }
    /**
     * Writes childNum, the same field setChildNum writes; whichever call runs last wins.
     */
    public void setRank(int rank) { this.childNum = rank; }
    /** Pending downloads, the same value as {@link #getDownloadingNums()}. */
    public int getSourceType() { return downloadingNums; }
    /**
     * Writes downloadingNums, the same field setDownloadingNums writes.
     */
    public void setSourceType(int sourceType) { this.downloadingNums = sourceType; }
    /** The collection's own id, the same value as {@link #getRid()}. */
    public int getKind() { return rid; }
    /** Sets {@link #getCreateTime()}, the time the list is ordered by. */
    public void setSavedTime(long savedTime) { this.createTime = savedTime; }

    /**
     * Plain accessors with no checks; the int and long fields read 0 until they are set.
     */
    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public int getRootId() { return rootId; }
    public void setRootId(int rootId) { this.rootId = rootId; }
    public String getParentId() { return parentId; }
    public void setParentId(String parentId) { this.parentId = parentId; }
    public int getRid() { return rid; }
    public void setRid(int rid) { this.rid = rid; }
    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUname() { return uname; }
    public void setUname(String uname) { this.uname = uname; }
    public String getAlbum() { return album; }
    public void setAlbum(String album) { this.album = album; }
    public String getArtist() { return artist; }
    public void setArtist(String artist) { this.artist = artist; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public long getPlaycnt() { return playcnt; }
    public void setPlaycnt(long playcnt) { this.playcnt = playcnt; }
    public int getScorecnt() { return scorecnt; }
    public void setScorecnt(int scorecnt) { this.scorecnt = scorecnt; }
    public int getRequestType() { return requestType; }
    public void setRequestType(int requestType) { this.requestType = requestType; }
    public String getSearchKey() { return searchKey; }
    public void setSearchKey(String searchKey) { this.searchKey = searchKey; }
    public int getChildNum() { return childNum; }
    public void setChildNum(int childNum) { this.childNum = childNum; }
    public int getPlayTo() { return playTo; }
    public void setPlayTo(int playTo) { this.playTo = playTo; }
    public int getSeries() { return series; }
    public void setSeries(int series) { this.series = series; }
    public int getIsMusic() { return isMusic; }
    public void setIsMusic(int isMusic) { this.isMusic = isMusic; }
    public int getCateId() { return cateId; }
    public void setCateId(int cateId) { this.cateId = cateId; }
    public int getFileSize() { return fileSize; }
    public void setFileSize(int fileSize) { this.fileSize = fileSize; }
    public String getRes1() { return res1; }
    public void setRes1(String res1) { this.res1 = res1; }
    public String getRes2() { return res2; }
    public void setRes2(String res2) { this.res2 = res2; }
    public String getRes3() { return res3; }
    public void setRes3(String res3) { this.res3 = res3; }
    public int getDownload() { return download; }
    public void setDownload(int download) { this.download = download; }
    public String getImgUrl() { return imgUrl; }
    public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
    public int getIsVip() { return isVip; }
    public void setIsVip(int isVip) { this.isVip = isVip; }
    public String getResType() { return resType; }
    public void setResType(String resType) { this.resType = resType; }
    public int getCollType() { return collType; }
    public void setCollType(int collType) { this.collType = collType; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public int getPlayProg() { return playProg; }
    public void setPlayProg(int playProg) { this.playProg = playProg; }
    public int getDownloadingNums() { return downloadingNums; }
    public void setDownloadingNums(int downloadingNums) { this.downloadingNums = downloadingNums; }
}
