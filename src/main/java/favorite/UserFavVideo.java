package favorite;

import com.melnodex.child.story.data.CommonBean;

/**
 * One favourite video of a user, a row of the user_favorite table (UserFavVideoSheetDao). Rows
 * have no key of their own: a (vid, uid) pair is unique.
 */
public class UserFavVideo {
    private long vid;
    private long uid;
    private String name;
    private String desc;
    private String cover;
    private String playUrl;
    /**
     * Boxed, so null when never set; fromBean stamps it in milliseconds.
     */
    private Long createAt;

    public UserFavVideo() {
    }

    public UserFavVideo(long vid, long uid, String name, String desc, String cover, String playUrl,
                        Long createAt) {
        this.vid = vid;
        this.uid = uid;
        this.name = name;
        this.desc = desc;
        this.cover = cover;
        this.playUrl = playUrl;
        this.createAt = createAt;
    }

    /**
     * A row for the user's favourite video, stamped now; null for a null bean or one without an
     * id.
     */
    public static UserFavVideo fromBean(long uid, CommonBean bean) {
        // Ids of 0 or below count as none, so such beans never become rows.
        if (bean == null || bean.tableId <= 0) {
            return null;
        }
        // cover comes from the bean's imageUrl and playUrl from its url; getBean maps them back.
        return new UserFavVideo(bean.tableId, uid, bean.title, bean.desc, bean.imageUrl, bean.url,
                System.currentTimeMillis());
    }

    /** The video as a bean (id, title, desc, cover and url); null when the row has no video id. */
    public CommonBean getBean() {
        // The same rule as fromBean: no positive id, no bean.
        if (vid <= 0) {
            return null;
        }
        CommonBean bean = new CommonBean();
        // tableId is an int; a vid that came in through fromBean fits back unchanged.
        bean.tableId = (int) vid;
        bean.title = name;
        bean.desc = desc;
        bean.imageUrl = cover;
        bean.url = playUrl;
        // Every row is a favourite, so the bean is marked as one.
        bean.isFavorite = true;
        return bean;
    }

    public long getVid() { return vid; }
    public void setVid(long vid) { this.vid = vid; }
    public long getUid() { return uid; }
    public void setUid(long uid) { this.uid = uid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDesc() { return desc; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }
    public String getPlayUrl() { return playUrl; }
    public void setPlayUrl(String playUrl) { this.playUrl = playUrl; }
    public Long getCreateAt() { return createAt; }
    public void setCreateAt(Long createAt) { this.createAt = createAt; }
}
