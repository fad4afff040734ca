/*
 * Holds one media or category entry as a large set of public fields and moves it between screens
 * and processes in three forms: an Android Bundle, where buildBundle and fromBundle share string
 * keys; a Parcel, where the Parcel constructor reads fields in exactly the order writeToParcel
 * writes them; and a small JSON subset read by fromJson. Helper methods derive values from the
 * fields: play urls (a VIP url is decrypted once and cached in playUrl), a clamped reading
 * progress, a cache key and a per-entry table name, and a parent album bean. copy duplicates a
 * bean by reflection over its public fields, and Builder fills the handful of fields it covers.
 */
package com.melnodex.child.story.data;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;

import app.support.AesCrypto;
import com.melnodex.child.story.media.StoryPlayback;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;

/**
 * Every field is public and read or written directly by callers; the Bundle, Parcel and JSON forms
 * each cover a different subset of them, so a new field travels nowhere until it is added to
 * buildBundle and fromBundle and, at matching positions, to both Parcel methods.
 */
public class CommonBean implements Parcelable {
    /**
     * Primary id: it travels as "Rid" in bundles and "id" in JSON, and it starts both getKey and
     * getTableName.
     */
    public int tableId;
    public String title;
    public String album;// 专辑名
    public String artist;
    /**
     * Raw url; for VIP beans this is the value handed to AesCrypto.decryptSafe by getUrl, while
     * getRawUrl and setRawUrl access it without that step.
     */
    public String url;
    /**
     * Cache for the playable VIP url: getUrl fills it from the decrypted url once and returns it
     * while it is non-empty, and setPlayableUrl writes here instead of url for VIP beans.
     */
    public String playUrl;
    public String imageUrl;
    public String audioUrl;
    public int audioId;
    public String videoUrl;
    public int videoId;
    public int audioColId;
    public int videoColId;
    public String youkuKey;
    public String searchKey;
    /**
     * When it parses as an int, getParent uses it as the parent id ahead of sortId.
     */
    public String guid;
    public int serial;
    public int sortType;
    public String name;
    public String desc;
    /**
     * Parcelled whole through writeParcelable; copy shares the same Bitmap instance instead of
     * duplicating it.
     */
    public Bitmap bitmap;
    public int state;
    public int position;
    public int viewStyle;
    public int count;
    public int gType;
    public int rootId;
    public int method;
    public long createTime;
    public long playCount;//播放量
    public int updateCount;
    public int totalPages;
    public int extraInt4;
    public int extraInt5;
    public int extraInt6;
    public int extraInt7;
    public boolean saveAlbumId;//保留AlbumId

    public String webUrl;
    public String webTag;
    public String extraUrl;
    public String cachePath;
    public boolean isChecked;
    public boolean isPlayable;
    public boolean isFavorite;
    public boolean isVip;
    public int downloadState;
    public boolean isHidden;
    public boolean isLeafCat;
    public String subtitle;
    public int popularity;//人气指数
    public String author;
    public String description;//介绍等
    public int playTimes;//试听量
    public int commentCount;//评论量
    public int favCount;//收藏量
    /**
     * Divisor for updateProgress; while it is 0, that method leaves progress unchanged.
     */
    public int totalChapters;
    public int shareCount;
    public int downloadCount;// 章节下载量
    public int likeCount;
    public int newChapterCount;//最新章节数量
    /**
     * Bundles carry it as its getCode string under "ResType", which fromBundle parses back; the
     * Parcel does not carry it, so an unparcelled bean gets this initializer's Melnodex.
     */
    public SourceType resType = SourceType.Melnodex;
    public int mediaType; // 0 歌曲， 1界面  2章节 3本地
    public int childNum;
    /**
     * Fallback parent id for getParent; in a Parcel it is written and read as a long and narrowed
     * back to int.
     */
    public int sortId;
    public int extraInt8;
    /**
     * Placed between tableId and "_" in getKey; both constructors set it to "", so by default it
     * adds no text to the key.
     */
    public String sourceTag;
    public int stateCode;
    public int wordCount;
    public boolean isRecommend;
    /**
     * Percent in 0..100 when set through setProgress or updateProgress; the Parcel restores
     * whatever value is stored, so getProgress clamps again on read.
     */
    public int progress;
    /**
     * buildBundle overwrites it with the frmPath argument it is given.
     */
    public String frmPath;
    public String extraStr2;
    public int extraInt1;
    public int extraInt2;
    public boolean isExtra;
    public String extraStr3;
    public String extraStr4;
    public String extraStr5;
    public int version;
    public String extraStr6;
    public String extraStr7;
    public String score;
    public boolean isFlagA;
    public boolean isFlagB;
    public boolean isCached;
    public boolean isSelected;
    public boolean isUploadName;
    public int rank;
    public int pageIndex;
    public int subCount;
    public int flag1;
    public boolean isEnd;
    public int extraInt3;
    public String extraStr1;
    public String extraStr8;
    public String extraStr9;
    public String extraStr10;
    public String extraStr11;
    /**
     * 广告链接（列表数据中的 "adurl"）
     */
    public String adUrl;
    /**
     * 内容类型（列表数据中的 "contentType"）
     */
    public String contentType;
    public int banList;
    /**
     * parentImgUrl and parentName become the picture and title of the bean returned by getParent.
     */
    public String parentImgUrl;
    public String parentName;
    // 分类id
    public int catId;
    // 分类图片
    public String catPic;
    // 短标题
    public String shortName;
    //便签
    public int tags;
    public String pathId;
    public String labels;
    public String viewNum;
    public int origin;
    public String remark;
    public Object tag;
    public String tagName;
    /**
     * Carried by neither the Bundle, the Parcel nor the JSON form; copy hands the same instance to
     * the new bean.
     */
    public StoryPlayback.BeanCallbacks mediaSource;
    //付费
    //单价
    public int price;
    public int vipPrice;
    public int oriPrice;
    //解锁状态
    public int lock;
    public int buyType;
    /**
     * 会员类型
     */
    public int vip;

    /**
     * Sets position and downloadState to -1, resType to Melnodex, and extraStr1, sourceTag and
     * artist to ""; the other fields keep Java defaults, and the four-argument constructor repeats
     * these defaults.
     */
    public CommonBean() {
        this.state = 0;
        resType = SourceType.Melnodex;
        this.position = -1;
        this.isPlayable = false;
        this.isFavorite = false;
        this.downloadState = -1;
        this.isHidden = false;
        this.isLeafCat = false;
        this.isVip = false;
        this.isSelected = false;
        this.rank = 0;
        this.pageIndex = 0;
        this.subCount = 0;
        this.isEnd = false;
        this.extraInt1 = 0;
        this.extraInt2 = 0;
        this.extraInt3 = 0;
        this.extraStr1 = "";
        this.sourceTag = "";
        this.artist = "";
        this.isChecked = false;
    }

    /**
     * Rebuilds a bean from the keys buildBundle writes. A key missing from the bundle reads as 0,
     * false or null by the Bundle getters' defaults, a null bundle gives null, and any Throwable
     * raised while reading is swallowed and also gives null.
     */
    public static CommonBean fromBundle(Bundle bundle) {
        if (bundle == null) return null;
        try {
            // Rid, Method, Title and SearchKey go through the constructor; every other key is
            // assigned field by field below.
            CommonBean bean = new CommonBean(bundle.getInt("Rid"),
                    bundle.getInt("Method"), bundle.getString("Title"),
                    bundle.getString("SearchKey"));
            bean.album = bundle.getString("Album");
            bean.frmPath = bundle.getString("FrmPath");
            bean.webUrl = bundle.getString("WebUrl");
            // Reverses buildBundle's resType.getCode() string.
            bean.resType = SourceType.parse(bundle.getString("ResType"));
            bean.isLeafCat = bundle.getBoolean("isLeafCat");

            bean.url = bundle.getString("Url");
            bean.isVip = bundle.getBoolean("IsVIP");
            bean.version = bundle.getInt("Ver");
            bean.childNum = bundle.getInt("ChildNum");
            bean.imageUrl = bundle.getString("Img");
            bean.score = bundle.getString("Score");
            bean.rootId = bundle.getInt("RootId");
            if (bundle.containsKey("ViewStyle")) {
                bean.viewStyle = bundle.getInt("ViewStyle");
            }
            bean.gType = bundle.getInt("Gtype");
            bean.playCount = bundle.getLong("PlayCount");
            bean.youkuKey = bundle.getString("YoukuKey");
            bean.videoId = bundle.getInt("VideoId");
            bean.videoUrl = bundle.getString("Video");
            bean.audioId = bundle.getInt("AId");
            bean.audioUrl = bundle.getString("Audio");
            bean.audioColId = bundle.getInt("AColId");
            bean.videoColId = bundle.getInt("VColId");
            // origin and banList use the short keys "ori" and "mBanlist" that buildBundle writes.
            bean.origin = bundle.getInt("ori");
            bean.banList = bundle.getInt("mBanlist");
            bean.catId = bundle.getInt("CatId");
            bean.catPic = bundle.getString("CPic");
            bean.shortName = bundle.getString("SName");
            bean.saveAlbumId = bundle.getBoolean("SaveAlbumId");
            bean.parentImgUrl = bundle.getString("PImgUrl");
            bean.parentName = bundle.getString("PName");
            bean.labels = bundle.getString("labels");
            bean.tags = bundle.getInt("Tags");
            bean.pathId = bundle.getString("pathid");
            bean.viewNum = bundle.getString("vv");
            bean.isUploadName = bundle.getBoolean("isUploadName", false);
            //加入付费信息
            bean.price = bundle.getInt("Price");
            bean.vipPrice = bundle.getInt("VPrice");
            bean.oriPrice = bundle.getInt("OriPrice");
            bean.lock = bundle.getInt("Lock");
            bean.buyType = bundle.getInt("Buytype");
            bean.vip = bundle.getInt("Vip");
            return bean;
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Reads only a small subset of fields. A missing name gives the title "儿歌多多", and a missing
     * restype parses "melnodex". Returns null on any exception.
     */
    public static CommonBean fromJson(JSONObject json) {
        if (json == null) return null;
        try {
            CommonBean bean = new CommonBean();
            bean.tableId = JsonUtils2.getInt(json, "id");
            bean.method = JsonUtils2.getInt(json, "method");
            bean.title = JsonUtils2.getString(json, "name", "儿歌多多");
            bean.album = JsonUtils2.getString(json, "album", "");
            bean.searchKey = JsonUtils2.getString(json, "searchKey", "");
            bean.resType = SourceType.parse(JsonUtils2.getString(json, "restype", "melnodex"));
            bean.viewStyle = JsonUtils2.getInt(json, "viewstyle", 0);
            return bean;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Maps a chapter serial to a percent of totalChapters clamped to 1..99, keeping 100 for
     * reaching the end. With 20 chapters, serial 5 gives 25 and serial 0 gives 1, while serial 20
     * computes 100, clamps to 99 and is then raised to 100 because 20 >= 20.
     */
    public void updateProgress(int chapterSerial) {
        // Without a chapter count there is nothing to divide by, so the stored progress stays as
        // it is.
        if (totalChapters == 0) return;
        // Keeps the divisor at least 1 for a negative count; for any positive count it equals
        // totalChapters.
        int unit = Math.max(1, totalChapters);
        int pro = (int) (chapterSerial * 100.0f / unit);
        pro = Math.min(99, Math.max(1, pro));//至少1%
        progress = pro;
        // The clamp above turns every serial at or past totalChapters into 99; this lifts exactly
        // that case to 100, since a smaller serial truncates to at most 99 anyway.
        if (chapterSerial >= totalChapters && progress == 99) {
            progress = 100;
        }
    }

    /**
     * Clamps on read because progress is a public field that can hold any int.
     */
    public int getProgress() {
        int pro = Math.min(100, Math.max(0, progress));
        return pro;
    }

    /**
     * Concatenates tableId, sourceTag, "_" and mediaType: tableId 12 with the default empty
     * sourceTag and mediaType 2 gives "12_2".
     */
    public String getKey() {
        return tableId + sourceTag + "_" + mediaType;
    }

    /**
     * For VIP beans, decrypts url on the first call and caches the result in playUrl, so later
     * calls, and a url stored through setPlayableUrl, skip decryption; other beans get url
     * unchanged.
     */
    public String getUrl() {
        if (isVip) {
            if (StringUtils.isEmpty(playUrl)) {
                playUrl = AesCrypto.decryptSafe(url);
            }
            return playUrl;
        }
        return url;
    }

    /**
     * Stores a ready-to-play url where getUrl reads it: in playUrl for VIP beans, so getUrl
     * returns it without decrypting, and in url otherwise.
     */
    public void setPlayableUrl(String u) {
        if (isVip) {
            playUrl = u;
        } else {
            url = u;
        }
    }

    /**
     * Appends " - " and artist only when artist is non-empty: title "A" with artist "B" gives "A -
     * B", with an empty artist just "A".
     */
    public String getDisplayTitle() {
        if (StringUtils.isEmpty(artist)) {
            return title;
        }
        return title + " - " + artist;
    }

    /**
     * 构造方法
     */
    public CommonBean(int id, int method, String name, String searchKey) {
        // Same defaults as the no-argument constructor, after which id, method and name fill
        // tableId, method and title.
        this.state = 0;
        resType = SourceType.Melnodex;
        this.position = -1;
        this.isPlayable = false;
        this.isFavorite = false;
        this.downloadState = -1;
        this.isHidden = false;
        this.isLeafCat = false;
        this.isVip = false;
        this.isSelected = false;
        this.rank = 0;
        this.pageIndex = 0;
        this.subCount = 0;
        this.isEnd = false;
        this.extraInt1 = 0;
        this.extraInt2 = 0;
        this.extraInt3 = 0;
        this.extraStr1 = "";
        this.sourceTag = "";
        this.artist = "";
        this.tableId = id;
        this.method = method;
        this.title = name;
        if (searchKey != "")
            this.searchKey = searchKey;
        this.isChecked = false;
    }

    /**
     * Shallow copy: each public field of the source's class, inherited ones included, is read and
     * assigned into a new plain CommonBean, so references such as bitmap, tag and mediaSource are
     * shared. A field that cannot be assigned has its exception printed and is skipped; a null
     * bean gives null.
     */
    public static CommonBean copy(CommonBean bean) {
        if (null == bean) {
            return null;
        }
        CommonBean destBean = new CommonBean();
        Field[] fields = bean.getClass().getFields();
        for (Field f : fields) {
            f.setAccessible(true);
            try {
                f.set(destBean, f.get(bean));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
        return destBean;
    }



    /**
     * The album a bean belongs to, built from the bean's parent fields: the id is the numeric guid
     * (the parent id of history and video beans), else sortId (the list's "pid"); name and picture
     * come from parentName and parentImgUrl. Never null.
     */
    public static CommonBean getParent(CommonBean bean) {
        CommonBean parent = new CommonBean();
        if (bean == null) {
            return parent;
        }
        // sortId stays as the id when guid is empty or not an integer: guid "305" gives 305, guid
        // "a1" keeps sortId.
        parent.tableId = bean.sortId;
        try {
            if (!TextUtils.isEmpty(bean.guid)) {
                parent.tableId = Integer.parseInt(bean.guid);
            }
        } catch (NumberFormatException e) {
            // keeps sortId
        }
        parent.title = bean.parentName;
        parent.imageUrl = bean.parentImgUrl;
        parent.rootId = bean.rootId;
        return parent;
    }

    public String getRawUrl() {
        return url;
    }

    public void setRawUrl(String url) {
        this.url = url;
    }

    /**
     * Clamps to 0..100: 150 stores 100 and -5 stores 0.
     */
    public void setProgress(int progress1) {
        this.progress = Math.min(100, Math.max(0, progress1));
    }

    /**
     * Passes the bean's own frmPath and rootId, which buildBundle then writes back unchanged.
     */
    public Bundle toBundle() {
        return buildBundle(frmPath, rootId);
    }

    /**
     * Same as toBundle but with the caller's frmPath, which buildBundle also stores on this bean.
     */
    public Bundle toBundleWithFrmPath(String frmPath) {
        return buildBundle(frmPath, rootId);
    }

    /**
     * Writes exactly the keys fromBundle reads, so the two must change together. It also assigns
     * frmPath and rootId to this bean, so building a bundle changes the bean, and resType must be
     * non-null because its code is read without a check.
     */
    public Bundle buildBundle(String frmPath, int rootId) {
        // 12 is only an initial capacity; the bundle grows to hold the 45 keys written below.
        Bundle bundle = new Bundle(12);
        bundle.putInt("Rid", tableId);
        bundle.putInt("Method", method);
        bundle.putString("Title", title);
        bundle.putString("SearchKey", searchKey);
        bundle.putString("Album", album);

        bundle.putString("WebUrl", webUrl);
        bundle.putString("ResType", resType.getCode());
        bundle.putBoolean("isLeafCat", isLeafCat);
        bundle.putString("Url", url);
        bundle.putString("Img", imageUrl);
        // An empty or null score is sent as "8.3".
        bundle.putString("Score", StringUtils.isEmpty(score) ? "8.3" : score);
        // Stored on the bean as well, so the argument replaces the bean's own path.
        this.frmPath = frmPath;
        bundle.putString("FrmPath", frmPath);
        bundle.putBoolean("IsVIP", isVip);
        bundle.putInt("Ver", version);
        bundle.putInt("ChildNum", childNum);

        this.rootId = rootId;
        bundle.putInt("RootId", rootId);
        bundle.putInt("ViewStyle", viewStyle);
        bundle.putInt("Gtype", gType);
        bundle.putLong("PlayCount", playCount);
        bundle.putString("YoukuKey", youkuKey);
        bundle.putInt("VideoId", videoId);
        bundle.putString("Video", videoUrl);
        bundle.putInt("AId", audioId);
        bundle.putString("Audio", audioUrl);
        bundle.putInt("AColId", audioColId);
        bundle.putInt("VColId", videoColId);

        bundle.putInt("ori", origin);
        bundle.putInt("mBanlist", banList);
        bundle.putString("PImgUrl", parentImgUrl);
        bundle.putString("PName", parentName);

        bundle.putInt("CatId", catId);
        bundle.putString("CPic", catPic);
        bundle.putString("SName", shortName);
        bundle.putBoolean("SaveAlbumId", saveAlbumId);
        bundle.putString("labels", labels);
        bundle.putInt("Tags", tags);
        bundle.putString("pathid", pathId);
        //浏览次数 vv
        bundle.putString("vv", viewNum);
        bundle.putBoolean("isUploadName", isUploadName);
        //加入付费信息
        bundle.putInt("Price", price);
        bundle.putInt("VPrice", vipPrice);
        bundle.putInt("OriPrice", oriPrice);
        bundle.putInt("Lock", lock);
        bundle.putInt("Buytype", buyType);
        bundle.putInt("Vip", vip);
        return bundle;
    }

    /**
     * playCount is printed under the label "count", not the count field.
     */
    @Override
    public String toString() {
        return "tableid = " + tableId + "; title = " + title + "; count = "
                + playCount + "; popularity = " + popularity + "; imageurl = "
                + imageUrl + "; bitmap = " + bitmap + "; newchapter = "
                + newChapterCount + " ;";
    }

    /**
     * Reads fields in exactly the order and width writeToParcel writes them; a change to either
     * method must be mirrored in the other, or every later field is misread.
     */
    protected CommonBean(Parcel in) {
        guid = in.readString();
        tableId = in.readInt();
        createTime = in.readLong();
        // sortId travels as a long and is narrowed back to int here.
        sortId = (int) in.readLong();
        cachePath = in.readString();
        name = in.readString();
        desc = in.readString();
        title = in.readString();
        album = in.readString();
        artist = in.readString();
        url = in.readString();
        playUrl = in.readString();
        extraUrl = in.readString();
        count = in.readInt();
        playCount = in.readLong();
        sortType = in.readInt();
        serial = in.readInt();
        method = in.readInt();
        searchKey = in.readString();
        state = in.readInt();
        position = in.readInt();
        isChecked = in.readByte() != 0;
        isPlayable = in.readByte() != 0;
        isFavorite = in.readByte() != 0;
        downloadState = in.readInt();
        isHidden = in.readByte() != 0;
        subtitle = in.readString();
        popularity = in.readInt();
        imageUrl = in.readString();
        author = in.readString();
        description = in.readString();
        playTimes = in.readInt();
        commentCount = in.readInt();
        favCount = in.readInt();
        shareCount = in.readInt();
        downloadCount = in.readInt();
        likeCount = in.readInt();
        // Recreates the Bitmap written by writeParcelable using Bitmap's class loader.
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        newChapterCount = in.readInt();
        sourceTag = in.readString();
        mediaType = in.readInt();
        childNum = in.readInt();
        extraInt8 = in.readInt();
        stateCode = in.readInt();
        totalPages = in.readInt();
        updateCount = in.readInt();
        totalChapters = in.readInt();
        wordCount = in.readInt();
        isRecommend = in.readByte() != 0;
        progress = in.readInt();
        frmPath = in.readString();
        rootId = in.readInt();
        webTag = in.readString();
        webUrl = in.readString();
        extraInt4 = in.readInt();
        extraInt5 = in.readInt();
        extraInt6 = in.readInt();
        extraStr2 = in.readString();
        viewStyle = in.readInt();
        extraInt7 = in.readInt();
        isExtra = in.readByte() != 0;
        extraStr3 = in.readString();
        extraStr4 = in.readString();
        extraStr5 = in.readString();
        gType = in.readInt();
        version = in.readInt();
        isLeafCat = in.readByte() != 0;
        extraStr6 = in.readString();
        extraStr7 = in.readString();
        extraStr8 = in.readString();
        extraStr9 = in.readString();
        score = in.readString();
        isFlagA = in.readByte() != 0;
        isFlagB = in.readByte() != 0;
        isVip = in.readByte() != 0;
        isCached = in.readByte() != 0;
        isSelected = in.readByte() != 0;
        rank = in.readInt();
        pageIndex = in.readInt();
        subCount = in.readInt();
        isEnd = in.readByte() != 0;
        extraInt1 = in.readInt();
        extraInt2 = in.readInt();
        extraInt3 = in.readInt();
        extraStr1 = in.readString();
        extraStr10 = in.readString();
        extraStr11 = in.readString();
        youkuKey = in.readString();
        videoId = in.readInt();
        videoUrl = in.readString();
        audioId = in.readInt();
        audioUrl = in.readString();
        audioColId = in.readInt();
        videoColId = in.readInt();
        banList = in.readInt();
        parentImgUrl = in.readString();
        parentName = in.readString();
        catId = in.readInt();
        catPic = in.readString();
        shortName = in.readString();
        tags = in.readInt();
        pathId = in.readString();
        labels = in.readString();
        viewNum = in.readString();
        isUploadName = in.readByte() != 0;
        //增加付费信息
        price = in.readInt();
        vipPrice = in.readInt();
        oriPrice = in.readInt();
        lock = in.readInt();
        buyType = in.readInt();
        vip = in.readInt();
    }

    /**
     * Required by Parcelable; each bean is built through the Parcel constructor.
     */
    public static final Creator<CommonBean> CREATOR = new Creator<CommonBean>() {
        @Override
        public CommonBean createFromParcel(Parcel in) {
            return new CommonBean(in);
        }

        @Override
        public CommonBean[] newArray(int size) {
            return new CommonBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
        dest.writeInt(tableId);
        dest.writeLong(createTime);
        // Written as a long to match the readLong in the Parcel constructor.
        dest.writeLong(sortId);
        dest.writeString(cachePath);
        dest.writeString(name);
        dest.writeString(desc);
        dest.writeString(title);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeString(url);
        dest.writeString(playUrl);
        dest.writeString(extraUrl);
        dest.writeInt(count);
        dest.writeLong(playCount);
        dest.writeInt(sortType);
        dest.writeInt(serial);
        dest.writeInt(method);
        dest.writeString(searchKey);
        dest.writeInt(state);
        dest.writeInt(position);
        dest.writeByte((byte) (isChecked ? 1 : 0));
        dest.writeByte((byte) (isPlayable ? 1 : 0));
        dest.writeByte((byte) (isFavorite ? 1 : 0));
        dest.writeInt(downloadState);
        dest.writeByte((byte) (isHidden ? 1 : 0));
        dest.writeString(subtitle);
        dest.writeInt(popularity);
        dest.writeString(imageUrl);
        dest.writeString(author);
        dest.writeString(description);
        dest.writeInt(playTimes);
        dest.writeInt(commentCount);
        dest.writeInt(favCount);
        dest.writeInt(shareCount);
        dest.writeInt(downloadCount);
        dest.writeInt(likeCount);
        dest.writeParcelable(bitmap, flags);
        dest.writeInt(newChapterCount);
        dest.writeString(sourceTag);
        dest.writeInt(mediaType);
        dest.writeInt(childNum);
        dest.writeInt(extraInt8);
        dest.writeInt(stateCode);
        dest.writeInt(totalPages);
        dest.writeInt(updateCount);
        dest.writeInt(totalChapters);
        dest.writeInt(wordCount);
        dest.writeByte((byte) (isRecommend ? 1 : 0));
        dest.writeInt(progress);
        dest.writeString(frmPath);
        dest.writeInt(rootId);
        dest.writeString(webTag);
        dest.writeString(webUrl);
        dest.writeInt(extraInt4);
        dest.writeInt(extraInt5);
        dest.writeInt(extraInt6);
        dest.writeString(extraStr2);
        dest.writeInt(viewStyle);
        dest.writeInt(extraInt7);
        dest.writeByte((byte) (isExtra ? 1 : 0));
        dest.writeString(extraStr3);
        dest.writeString(extraStr4);
        dest.writeString(extraStr5);
        dest.writeInt(gType);
        dest.writeInt(version);
        dest.writeByte((byte) (isLeafCat ? 1 : 0));
        dest.writeString(extraStr6);
        dest.writeString(extraStr7);
        dest.writeString(extraStr8);
        dest.writeString(extraStr9);
        dest.writeString(score);
        dest.writeByte((byte) (isFlagA ? 1 : 0));
        dest.writeByte((byte) (isFlagB ? 1 : 0));
        dest.writeByte((byte) (isVip ? 1 : 0));
        dest.writeByte((byte) (isCached ? 1 : 0));
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeInt(rank);
        dest.writeInt(pageIndex);
        dest.writeInt(subCount);
        dest.writeByte((byte) (isEnd ? 1 : 0));
        dest.writeInt(extraInt1);
        dest.writeInt(extraInt2);
        dest.writeInt(extraInt3);
        dest.writeString(extraStr1);
        dest.writeString(extraStr10);
        dest.writeString(extraStr11);
        dest.writeString(youkuKey);
        dest.writeInt(videoId);
        dest.writeString(videoUrl);
        dest.writeInt(audioId);
        dest.writeString(audioUrl);
        dest.writeInt(audioColId);
        dest.writeInt(videoColId);
        dest.writeInt(banList);
        dest.writeString(parentImgUrl);
        dest.writeString(parentName);
        dest.writeInt(catId);
        dest.writeString(catPic);
        dest.writeString(shortName);
        dest.writeInt(tags);
        dest.writeString(pathId);
        dest.writeString(labels);
        dest.writeString(viewNum);
        dest.writeByte((byte) (isUploadName ? 1 : 0));
        //付费信息
        dest.writeInt(this.price);
        dest.writeInt(this.vipPrice);
        dest.writeInt(this.oriPrice);
        dest.writeInt(this.lock);
        dest.writeInt(this.buyType);
        dest.writeInt(this.vip);
    }

    /**
     * True only when both a positive videoId and a non-empty videoUrl are set; a null bean gives
     * false.
     */
    public static boolean hasVideo(CommonBean bean) {
        if (bean == null) {
            return false;
        }
        return bean.videoId > 0 && !TextUtils.isEmpty(bean.videoUrl);
    }

    /**
     * True only when both a positive audioId and a non-empty audioUrl are set; a null bean gives
     * false.
     */
    public static boolean hasAudio(CommonBean bean) {
        if (bean == null) {
            return false;
        }
        return bean.audioId > 0 && !TextUtils.isEmpty(bean.audioUrl);
    }

    /**
     * Falls back to getUrl, and with it the VIP decryption path, when videoUrl is empty or videoId
     * is 0.
     */
    public String getVideoUrl() {
        if (TextUtils.isEmpty(videoUrl) || videoId == 0) {
            return getUrl();
        }
        return videoUrl;
    }

    /**
     * Falls back to getUrl, and with it the VIP decryption path, when audioUrl is empty or audioId
     * is 0.
     */
    public String getAudioUrl() {
        if (TextUtils.isEmpty(audioUrl) || audioId == 0) {
            return getUrl();
        }
        return audioUrl;
    }

    /**
     * Picks a per-entry table name from mediaType: tableId 12 gives "12_chapter_V2" for 2,
     * "12_local" for 3 and "12_song_V2" for any other value.
     */
    public String getTableName() {
        if (mediaType == 2) {
            return this.tableId + "_chapter_V2";
        }
        if (mediaType == 3) {
            return this.tableId + "_local";
        }
        return this.tableId + "_song_V2";
    }

    /**
     * Collects id, createTime, method, title, viewStyle, rootId and path, then copies them into a
     * bean from the no-argument constructor, so every other field takes that constructor's
     * defaults; title starts as "" rather than null.
     */
    public static class Builder {
        private long createTime;
        private int id;
        private String title = "";
        private int viewStyle;
        private String path;
        private int rootId;

        private int method;

        public CommonBean build() {
            CommonBean bean = new CommonBean();
            bean.tableId = id;
            bean.createTime = createTime;
            bean.method = method;
            bean.title = title;
            bean.viewStyle = viewStyle;
            bean.rootId = rootId;
            bean.frmPath = path;
            return bean;
        }

        public Builder setPath(String val) {
            this.path = val;
            return this;
        }

        public Builder setMethod(int val) {
            this.method = val;
            return this;
        }

        public Builder setTableId(int val) {
            this.id = val;
            return this;
        }

        public Builder setRootId(int val) {
            this.rootId = val;
            return this;
        }

        public Builder setTitle(String val) {
            this.title = val;
            return this;
        }

        public Builder setCreateTime(long val) {
            this.createTime = val;
            return this;
        }

        public Builder setViewStyle(int viewStyle) {
            this.viewStyle = viewStyle;
            return this;
        }
    }
}
