/*
 * Holds one downloaded or downloading episode row and converts it to and from the shared
 * CommonBean. fromCommonBean copies each bean field into the column listed in the class comment
 * and stamps savedTime, and toCommonBean copies those columns back. toBeanList wraps the
 * toCommonBean result for each record. Unlike CollectedStory, the bean here also carries
 * mediaType, progress, downloadState and serial, so those survive a round trip, while id, ordinal,
 * savedTime and playCount do not. A column added to the mapping needs a line in both conversions,
 * on the same bean field, or its value is lost on the way back.
 */
package history;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.CommonBeanWrapper;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.SourceType;

import java.util.List;

/**
 * One downloaded (or downloading) story, song or video episode, a row of the DOWN_DATA table
 * (DownDataDao). The field names do not follow the columns; the mapping, in column order, is:
 * name = parent_id (the parent collection id as text), index = ROOT_ID, kind = RID (the item's own
 * id), updateTime = uid, artist = name (title), url = uname, coverUrl = album, posterUrl = artist,
 * author = url, desc = summary, sort = duration, createTime = playcnt, count = scorecnt,
 * duration = request_type (method), tag = search_key, rank = child_num, ordinal = play_to,
 * flag = series, score = is_music, quality = cate_id, likes = file_size, extraA..C = res1..3,
 * level = download (1 when the file is complete), fileName = img_url, collStatus = is_vip,
 * code = res_type, position = down_type, savedTime = create_time, groupIndex = prog,
 * sourceType = down_state, viewCount = episode, playCount = play_prog.
 * The CommonBean side follows the same column meaning as HistoryRecord.
 */
public class StoryRecord {
    /**
     * Row key. Neither conversion touches it, so a record built by fromCommonBean has a null id.
     */
    private Long id;
    private String name;
    private int index;
    private int kind;
    private long updateTime;
    private String artist;
    private String url;
    private String coverUrl;
    private String posterUrl;
    private String author;
    private String desc;
    private int sort;
    private long createTime;
    private int count;
    private int duration;
    private String tag;
    private int rank;
    /**
     * fromCommonBean never sets it and toCommonBean does not copy it to the bean. It comes in only
     * through the full constructor or setOrdinal.
     */
    private int ordinal;
    private int flag;
    private int score;
    private int quality;
    private int likes;
    private String extraA;
    private String extraB;
    private String extraC;
    /**
     * On the bean side this value is wordCount, so a completeness check made on a converted bean
     * has to read that field.
     */
    private int level;
    private String fileName;
    private int collStatus;
    private String code;
    private int position;
    /**
     * Set from the clock in fromCommonBean and not copied to the bean, so it is lost when the
     * record is turned into a bean.
     */
    private long savedTime;
    private int groupIndex;
    private int sourceType;
    private int viewCount;
    /**
     * Same as ordinal: only the full constructor and setPlayCount set it, and fromCommonBean
     * leaves it 0.
     */
    private int playCount;

    /**
     * Leaves every field at its Java default: null for the id and the strings, 0 for the numbers.
     */
    public StoryRecord() {
    }

    /** Column-order constructor used by DownDataDao.readEntity. */
    public StoryRecord(Long id, String name, int index, int kind, long updateTime, String artist,
                       String url, String coverUrl, String posterUrl, String author, String desc,
                       int sort, long createTime, int count, int duration, String tag, int rank,
                       int ordinal, int flag, int score, int quality, int likes, String extraA,
                       String extraB, String extraC, int level, String fileName, int collStatus,
                       String code, int position, long savedTime, int groupIndex, int sourceType,
                       int viewCount, int playCount) {
        // Assigns each argument unchanged, with no checks. Many neighbouring parameters share a
        // type, so a swapped pair still compiles; keep the order in step with the column order.
        this.id = id;
        this.name = name;
        this.index = index;
        this.kind = kind;
        this.updateTime = updateTime;
        this.artist = artist;
        this.url = url;
        this.coverUrl = coverUrl;
        this.posterUrl = posterUrl;
        this.author = author;
        this.desc = desc;
        this.sort = sort;
        this.createTime = createTime;
        this.count = count;
        this.duration = duration;
        this.tag = tag;
        this.rank = rank;
        this.ordinal = ordinal;
        this.flag = flag;
        this.score = score;
        this.quality = quality;
        this.likes = likes;
        this.extraA = extraA;
        this.extraB = extraB;
        this.extraC = extraC;
        this.level = level;
        this.fileName = fileName;
        this.collStatus = collStatus;
        this.code = code;
        this.position = position;
        this.savedTime = savedTime;
        this.groupIndex = groupIndex;
        this.sourceType = sourceType;
        this.viewCount = viewCount;
        this.playCount = playCount;
    }

    /**
     * Builds a record stamped with the current time. The bean's guid is its parent collection id
     * and wordCount its downloaded flag.
     */
    public static StoryRecord fromCommonBean(CommonBean bean) {
        // bean must be non-null, since its fields are read straight away. id, ordinal and
        // playCount are not set here and keep 0 or null.
        StoryRecord r = new StoryRecord();
        r.name = bean.guid;
        r.index = bean.rootId;
        r.kind = bean.tableId;
        // updateTime carries the bean's createTime, and createTime below carries the bean's
        // playCount. Keep these crossed pairings the same in toCommonBean.
        r.updateTime = bean.createTime;
        r.artist = bean.title;
        r.url = bean.name;
        r.coverUrl = bean.album;
        r.posterUrl = bean.artist;
        r.author = bean.url;
        r.desc = bean.extraUrl;
        r.sort = bean.count;
        r.createTime = bean.playCount;
        r.count = bean.sortType;
        r.duration = bean.method;
        r.tag = bean.searchKey;
        r.rank = bean.childNum;
        r.flag = bean.stateCode;
        r.score = bean.totalPages;
        r.quality = bean.updateCount;
        r.likes = bean.totalChapters;
        r.extraA = bean.parentImgUrl;
        r.extraB = bean.parentName;
        r.extraC = bean.labels;
        // The bean's wordCount becomes the downloaded flag, with 1 meaning the file is complete.
        r.level = bean.wordCount;
        r.fileName = bean.imageUrl;
        // Stored as 1 or 0 because the column is an int; toCommonBean treats only 1 as true.
        r.collStatus = bean.isVip ? 1 : 0;
        // A null resType is stored as null rather than as a code string.
        r.code = bean.resType == null ? null : bean.resType.getCode();
        // mediaType, progress, downloadState and serial are copied here and back in toCommonBean,
        // so they survive a round trip.
        r.position = bean.mediaType;
        // Fresh on each call. A record saved at T1, turned into a bean and converted again at T2
        // ends up with T2, because the bean has nowhere to keep T1.
        r.savedTime = System.currentTimeMillis();
        r.groupIndex = bean.progress;
        r.sourceType = bean.downloadState;
        r.viewCount = bean.serial;
        return r;
    }

    /** The reverse of {@link #fromCommonBean}; needs a non-null record. */
    public static CommonBean toCommonBean(StoryRecord r) {
        // r must be non-null. id, ordinal, savedTime and playCount have no bean field and are
        // dropped.
        CommonBean bean = new CommonBean();
        bean.guid = r.name;
        bean.rootId = r.index;
        bean.tableId = r.kind;
        bean.createTime = r.updateTime;
        bean.title = r.artist;
        bean.name = r.url;
        bean.album = r.coverUrl;
        bean.artist = r.posterUrl;
        bean.url = r.author;
        bean.extraUrl = r.desc;
        bean.count = r.sort;
        bean.playCount = r.createTime;
        bean.sortType = r.count;
        bean.method = r.duration;
        bean.searchKey = r.tag;
        bean.childNum = r.rank;
        bean.stateCode = r.flag;
        bean.totalPages = r.score;
        bean.updateCount = r.quality;
        bean.totalChapters = r.likes;
        bean.parentImgUrl = r.extraA;
        bean.parentName = r.extraB;
        bean.labels = r.extraC;
        bean.wordCount = r.level;
        bean.imageUrl = r.fileName;
        // Any stored value other than 1, such as 2 or -1, reads as not VIP.
        bean.isVip = r.collStatus == 1;
        // The stored code string, possibly null, is turned back into a SourceType by
        // SourceType.parse.
        bean.resType = SourceType.parse(r.code);
        // These four fields round-trip here but have no counterpart in CollectedStory's
        // conversion.
        bean.mediaType = r.position;
        bean.progress = r.groupIndex;
        bean.downloadState = r.sourceType;
        bean.serial = r.viewCount;
        return bean;
    }

    /** Wraps every record's bean for the download lists; empty for null input, never null. */
    public static PagedList<CommonBeanWrapper> toBeanList(List<StoryRecord> list) {
        // Output order follows the input list. Nothing is sorted or deduplicated, so two records
        // for the same episode both appear.
        PagedList<CommonBeanWrapper> items = new PagedList<>();
        if (list == null) {
            return items;
        }
        for (StoryRecord r : list) {
            // Null entries are skipped, so the result can be shorter than the input.
            if (r != null) {
                // The wrapper gets only the bean. Its duration and total are not set here, unlike
                // in CollectedStory.toBeanList, which fills them.
                items.add(new CommonBeanWrapper(toCommonBean(r)));
            }
        }
        return items;
    }

    /**
     * Plain accessors with no checks; the int and long fields read 0 until they are set.
     */
    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public int getKind() { return kind; }
    public void setKind(int kind) { this.kind = kind; }
    public long getUpdateTime() { return updateTime; }
    public void setUpdateTime(long updateTime) { this.updateTime = updateTime; }
    public String getArtist() { return artist; }
    public void setArtist(String artist) { this.artist = artist; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getCoverUrl() { return coverUrl; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
    public String getPosterUrl() { return posterUrl; }
    public void setPosterUrl(String posterUrl) { this.posterUrl = posterUrl; }
    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public int getSort() { return sort; }
    public void setSort(int sort) { this.sort = sort; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public int getRank() { return rank; }
    public void setRank(int rank) { this.rank = rank; }
    public int getOrdinal() { return ordinal; }
    public void setOrdinal(int ordinal) { this.ordinal = ordinal; }
    public int getFlag() { return flag; }
    public void setFlag(int flag) { this.flag = flag; }
    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
    public int getQuality() { return quality; }
    public void setQuality(int quality) { this.quality = quality; }
    public int getLikes() { return likes; }
    public void setLikes(int likes) { this.likes = likes; }
    public String getExtraA() { return extraA; }
    public void setExtraA(String extraA) { this.extraA = extraA; }
    public String getExtraB() { return extraB; }
    public void setExtraB(String extraB) { this.extraB = extraB; }
    public String getExtraC() { return extraC; }
    public void setExtraC(String extraC) { this.extraC = extraC; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public int getCollStatus() { return collStatus; }
    public void setCollStatus(int collStatus) { this.collStatus = collStatus; }
    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public long getSavedTime() { return savedTime; }
    public void setSavedTime(long savedTime) { this.savedTime = savedTime; }
    public int getGroupIndex() { return groupIndex; }
    public void setGroupIndex(int groupIndex) { this.groupIndex = groupIndex; }
    public int getSourceType() { return sourceType; }
    public void setSourceType(int sourceType) { this.sourceType = sourceType; }
    public int getViewCount() { return viewCount; }
    public void setViewCount(int viewCount) { this.viewCount = viewCount; }
    public int getPlayCount() { return playCount; }
    public void setPlayCount(int playCount) { this.playCount = playCount; }
}
