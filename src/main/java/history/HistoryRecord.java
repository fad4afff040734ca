/*
 * Stores one playback-history entry and converts it to and from CommonBean, moving each value
 * between differently named fields. fromBean and fromBeanWithType pass defaults to fromBeanFull,
 * which also stamps the current time. toMediaItem turns a record back into a CommonBeanWrapper
 * chosen by hisType: audio and single-video entries are built from the record itself, while album
 * video entries need a PlayList loaded through HistoryManager.Ins. toItemList applies toMediaItem
 * over a list and fills a caller-supplied map of playlists keyed by table id as it goes.
 */
package history;

import android.text.TextUtils;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.CommonBeanWrapper;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.mgr.HistoryManager;
import com.melnodex.child.story.media.data.PlayList;

import java.util.HashMap;
import java.util.List;

public class HistoryRecord {
    public static final String FR_HIS_AUDIO = "his_audio";
    public static final String FR_HIS_VIDEO = "his_video";
    public static final String FR_HIS_LIST_VIDEO = "his_list_video";
    public static final String FR_HIS_AUDIO_USER = "his_audio_user";
    public static final String FR_HIS_VIDEO_USER = "his_video_user";

    /**
     * hisType values that toMediaItem branches on; any other value, including the 0 that fromBean
     * writes, makes toMediaItem return null.
     */
    public static final int HIS_TYPE_VIDEO = 1;
    public static final int HIS_TYPE_AUDIO = 2;
    public static final int HIS_TYPE_VIDEO_SINGLE = 11;

    /**
     * Boxed Long, so it stays null until the full constructor or setHistoryId supplies a value.
     */
    private Long historyId;
    private String mediaId;
    private int hisType;
    private int resourceId;
    private String title;
    private String tag;
    private String categoryCode;
    private String subCategory;
    private String tagInfo;
    private String posterUrl;
    private String subtitle;
    private String author;
    private String remark;
    private int subIndex;
    private int sortOrder;
    private long recordTime;
    private String coverUrl;
    private String extra;
    private String extraInfo;
    private String shareTitle;
    private int subType;
    private String playlistId;
    private boolean favorite;
    private String shareUrl;
    private String linkUrl;
    private String imageUrl;
    private int duration;
    private int progress;
    private int vipFlag;
    private int state;
    private int contentId;
    private int rank;
    private int category;
    private long position;
    private long updateTime;
    private int count;
    private int sortIndex;

    private String desc;
    private int flag;
    private int orderNum;
    private int pageNo;
    /**
     * Public, yet also reached through getPlayerKey and setPlayerKey; it maps to CommonBean.labels
     * in both directions.
     */
    public String playerKey;

    /**
     * Leaves every field at its default; fromBeanFull starts from this and fills fields through
     * setters.
     */
    public HistoryRecord() {
    }

    /**
     * Inverse of fromBeanFull for every bean-derived field, so a bean-to-record-to-bean trip keeps
     * them, for example tag to url, updateTime to playCount and coverUrl to name. historyId,
     * hisType, subIndex, playlistId, recordTime, progress, favorite, imageUrl, shareUrl, linkUrl,
     * remark, sortOrder and shareTitle are not copied.
     */
    public static CommonBean toCommonBean(HistoryRecord history) {
        CommonBean bean = new CommonBean();

        bean.guid = history.mediaId;
        bean.parentImgUrl = history.subCategory;
        bean.parentName = history.tagInfo;
        bean.tableId = history.resourceId;
        bean.title = history.title;
        bean.album = history.subtitle;
        bean.artist = history.author;
        bean.url = history.tag;
        bean.extraUrl = history.extra;
        bean.count = history.rank;
        bean.playCount = history.updateTime;
        bean.sortType = history.sortIndex;
        bean.method = history.count;
        bean.searchKey = history.desc;
        bean.childNum = history.flag;
        bean.stateCode = history.orderNum;
        bean.catId = history.category;
        bean.updateCount = history.subType;
        bean.totalPages = history.pageNo;
        bean.totalChapters = history.state;
        // resType is rebuilt by SourceType.parse from the stored code, not copied, so the result
        // depends on that parser.
        bean.resType = SourceType.parse(history.categoryCode);
        bean.createTime = history.position;
        bean.name = history.coverUrl;
        bean.wordCount = history.duration;
        // The bean's imageUrl comes from posterUrl; the record's own imageUrl field is not used
        // here.
        bean.imageUrl = history.posterUrl;
        // Only a vipFlag of exactly 1 counts as VIP; 0, 2 or any other value gives false.
        // fromBeanFull writes only 1 or 0.
        bean.isVip = (history.vipFlag == 1);
        bean.rootId = history.contentId;
        bean.score = history.extraInfo;
        bean.labels = history.playerKey;

        return bean;
    }

    /**
     * Never returns null: a null or empty input gives an empty PagedList.
     */
    public static PagedList<CommonBeanWrapper> toItemList(List<HistoryRecord> list,
                                                          HashMap<Integer, PlayList> mapPlayList) {
        PagedList<CommonBeanWrapper> itemList = new PagedList<>();
        if (list == null || list.size() == 0) {
            return itemList;
        }

        CommonBeanWrapper cbw;
        // Records for which toMediaItem returns null are skipped, so three records with hisType 2,
        // 0 and 11 yield two items.
        for (HistoryRecord bw : list) {
            cbw = toMediaItem(bw, mapPlayList);
            if (cbw != null) {
                itemList.add(cbw);
            }
        }

        return itemList;
    }

    /**
     * Uses hisType 0, which matches none of toMediaItem's branches, so such a record maps back to
     * null there.
     */
    public static HistoryRecord fromBean(CommonBean bean) {
        return fromBeanWithType(bean, 0);
    }

    /**
     * No playlist id and sub-index 0.
     */
    public static HistoryRecord fromBeanWithType(CommonBean bean, int hisType) {
        return fromBeanFull(bean, hisType, null, 0);
    }

    /**
     * bean must be non-null and bean.resType must be non-null, since both are dereferenced.
     * historyId, progress, favorite, sortOrder, remark, shareTitle, imageUrl, shareUrl and linkUrl
     * keep their defaults.
     */
    public static HistoryRecord fromBeanFull(CommonBean bean, int hisType, String playlistId, int subIndex) {
        HistoryRecord hb = new HistoryRecord();
        hb.setMediaId(bean.guid);
        hb.setSubCategory(bean.parentImgUrl);
        hb.setTagInfo(bean.parentName);
        hb.setResourceId(bean.tableId);
        hb.setTitle(bean.title);
        hb.setSubtitle(bean.album);
        hb.setAuthor(bean.artist);
        hb.setTag(bean.url);
        hb.setExtra(bean.extraUrl);
        hb.setRank(bean.count);
        hb.setUpdateTime(bean.playCount);
        hb.setSortIndex(bean.sortType);
        hb.setCount(bean.method);
        hb.setDesc(bean.searchKey);
        hb.setFlag(bean.childNum);
        hb.setOrderNum(bean.stateCode);
        hb.setCategory(bean.catId);
        hb.setSubType(bean.updateCount);
        hb.setPageNo(bean.totalPages);
        hb.setState(bean.totalChapters);
        hb.setCategoryCode(bean.resType.getCode());
        hb.setPosition(bean.createTime);
        hb.setCoverUrl(bean.name);
        hb.setDuration(bean.wordCount);
        hb.setPosterUrl(bean.imageUrl);
        hb.setVipFlag(bean.isVip ? 1 : 0);
        hb.setHisType(hisType);
        hb.setSubIndex(subIndex);
        hb.setPlaylistId(playlistId);
        // Stamped with the wall-clock time of conversion, not any time taken from the bean.
        hb.setRecordTime(System.currentTimeMillis());
        hb.setContentId(bean.rootId);
        hb.setExtraInfo(bean.score);
        hb.setPlayerKey(bean.labels);
        return hb;
    }

    /**
     * Returns null for a null record, for an unknown hisType, and for an album video with no
     * loadable playlist or no current bean. When playlists is non-null, the video branches record
     * their PlayList in it.
     */
    public static CommonBeanWrapper toMediaItem(HistoryRecord
                                                        history, HashMap<Integer, PlayList> playlists) {
        if (history == null)
            return null;

        if (history.getHisType() == HIS_TYPE_AUDIO) {
            String classifyName = history.getPlaylistId();
            String budgeName = "";
            // Shows playlistId as the badge only when the ids differ: resourceId 5 with subIndex 5
            // gives an empty badge, while subIndex 2 gives playlistId, which is null for records
            // built by fromBeanWithType.
            if (history.getResourceId() != history.getSubIndex()) {
                budgeName = classifyName;
            }
            CommonBeanWrapper rb = new CommonBeanWrapper(toCommonBean(history),
                    budgeName, history.getHisType());
            // The wrapper's position carries subIndex, not the stored playback position.
            rb.setPosition(history.getSubIndex());

            return rb;
        } else if (history.getHisType() == HIS_TYPE_VIDEO) {
            // Both an empty poster and the literal text "null" count as missing; only the three
            // resource ids below get a replacement, and all others stay as they are.
            if (TextUtils.isEmpty(history.getPosterUrl()) || TextUtils.equals(history.getPosterUrl(),
                    "null")) {
                // fallback posters for a few albums stored without one
                if (history.getResourceId() == 29) {
                    String url = "http://images.example/bb/img/album/poster/048/10000048v1.jpg";
                    // Changes the caller's record itself, so the new poster persists after this
                    // call returns.
                    history.setPosterUrl(url);
                } else if (history.getResourceId() == 27) {
                    String url = "http://images.example/bb/img/album/poster/219/10000219.jpg";
                    history.setPosterUrl(url);
                } else if (history.getResourceId() == 10001153) {
                    String url = "http://media.example/bb/img/album/m480x270/153/10001153.jpg";
                    history.setPosterUrl(url);
                }
            }
            PlayList playList = null;
            // Album video entries depend on this lookup; when it yields no playlist or no current
            // bean, control falls through to the final return of null.
            playList = HistoryManager.Ins.load(history.getResourceId());
            if (playList != null && playList.getCurBean() != null) {
                // Works on a copy, so the playlist's own current bean keeps its guid and imageUrl.
                CommonBean dbean = CommonBean.copy(playList.getCurBean());
                // guid becomes the resourceId as text, and imageUrl the possibly replaced poster.
                dbean.guid = "" + history.getResourceId();
                dbean.imageUrl = history.getPosterUrl();
                if (playlists != null) {
                    // Keyed by the copied bean's tableId, taken from the playlist's current bean
                    // rather than from resourceId.
                    playlists.put(dbean.tableId, playList);
                }

                // The record's title, not the bean's, is passed as the wrapper's label.
                return new CommonBeanWrapper(dbean, history.getTitle(), history.getHisType());
            }
        } else if (history.getHisType() == HIS_TYPE_VIDEO_SINGLE) {
            // Single videos need no lookup; the bean comes straight from the record, so this
            // branch never returns null.
            CommonBean dbean = toCommonBean(history);
            // tableId equals resourceId here, since toCommonBean copies it, so resourceId 42 gives
            // guid "42".
            dbean.guid = "" + dbean.tableId;
            PagedList<CommonBean> listbean = new PagedList<>();
            listbean.add(dbean);
            if (playlists != null) {
                // One-item playlist headed by an empty CommonBean and starting at index 0, built
                // only when a map was supplied.
                PlayList playlist = new PlayList(new CommonBean(), listbean, 0);
                playlists.put(dbean.tableId, playlist);
            }
            return new CommonBeanWrapper(dbean, history.getTitle(), history.getHisType());
        }

        return null;
    }

    /**
     * Sets all 42 fields directly, in an order unlike the field declarations; many neighbouring
     * parameters share int or String types, so swapped arguments still compile.
     */
    public HistoryRecord(Long historyId, String mediaId, int resourceId, long position, String title,
                         String coverUrl, String subtitle, String author, String tag, String extra, int
                                 rank, long updateTime, int sortIndex, int count, String desc,
                         int flag, int category, int orderNum, int pageNo, int subType, int state,
                         String imageUrl, String shareUrl, String linkUrl, int duration, String
                                 posterUrl, int vipFlag, String categoryCode, int hisType, int
                                 subIndex, String playlistId, long recordTime, int progress, int contentId,
                         String extraInfo, String subCategory, String tagInfo, int sortOrder,
                         String remark, String shareTitle, boolean favorite, String playerKey) {
        this.historyId = historyId;
        this.mediaId = mediaId;
        this.resourceId = resourceId;
        this.position = position;
        this.title = title;
        this.coverUrl = coverUrl;
        this.subtitle = subtitle;
        this.author = author;
        this.tag = tag;
        this.extra = extra;
        this.rank = rank;
        this.updateTime = updateTime;
        this.sortIndex = sortIndex;
        this.count = count;
        this.desc = desc;
        this.flag = flag;
        this.category = category;
        this.orderNum = orderNum;
        this.pageNo = pageNo;
        this.subType = subType;
        this.state = state;
        this.imageUrl = imageUrl;
        this.shareUrl = shareUrl;
        this.linkUrl = linkUrl;
        this.duration = duration;
        this.posterUrl = posterUrl;
        this.vipFlag = vipFlag;
        this.categoryCode = categoryCode;
        this.hisType = hisType;
        this.subIndex = subIndex;
        this.playlistId = playlistId;
        this.recordTime = recordTime;
        this.progress = progress;
        this.contentId = contentId;
        this.extraInfo = extraInfo;
        this.subCategory = subCategory;
        this.tagInfo = tagInfo;
        this.sortOrder = sortOrder;
        this.remark = remark;
        this.shareTitle = shareTitle;
        this.favorite = favorite;
        this.playerKey = playerKey;
    }

    /**
     * Plain accessors follow, with getters and setters interleaved; none checks or copies its
     * argument.
     */
    public int getCategory() {
        return category;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getCount() {
        return count;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setPlayerKey(String playerKey) {
        this.playerKey = playerKey;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public int getContentId() {
        return contentId;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    /**
     * Set only by the full constructor or setFavorite; the bean conversions never carry it.
     */
    public boolean isFavorite() {
        return favorite;
    }


    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public String getDesc() {
        return desc;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getExtra() {
        return extra;
    }

    public String getPlayerKey() {
        return playerKey;
    }

    public long getPosition() {
        return position;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getTag() {
        return tag;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }


    public void setSubType(int subType) {
        this.subType = subType;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setSubIndex(int subIndex) {
        this.subIndex = subIndex;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * fromBeanFull sets this to the current time on every conversion.
     */
    public void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getAuthor() {
        return author;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getRemark() {
        return remark;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSubType() {
        return subType;
    }

    public void setHisType(int hisType) {
        this.hisType = hisType;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setHistoryId(Long historyId) {
        this.historyId = historyId;
    }

    public int getSubIndex() {
        return subIndex;
    }

    /**
     * Also called by toMediaItem when it supplies a fallback poster.
     */
    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public int getFlag() {
        return flag;
    }

    public void setVipFlag(int vipFlag) {
        this.vipFlag = vipFlag;
    }

    public long getRecordTime() {
        return recordTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public int getDuration() {
        return duration;
    }

    public void setTagInfo(String tagInfo) {
        this.tagInfo = tagInfo;
    }

    public int getRank() {
        return rank;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public int getState() {
        return state;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * Selects the toMediaItem branch: 1, 2 and 11 are handled, anything else yields null.
     */
    public int getHisType() {
        return hisType;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public Long getHistoryId() {
        return historyId;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getVipFlag() {
        return vipFlag;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getTagInfo() {
        return tagInfo;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getProgress() {
        return progress;
    }

}
