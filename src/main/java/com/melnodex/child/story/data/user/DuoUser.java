/*
 * Holds one user's profile and converts it between three forms. Server JSON is read by fromJson,
 * which builds a new object, or by updateFromJson, which merges into an existing one. A JSON
 * string is written to preferences by save through toString, and an Android Parcel carries the
 * object between components. Followed user ids live in the in-memory likedIds set and travel as a
 * "|"-joined string, while liked video ids are kept in the local database keyed by uid, so
 * loadLikes must run after uid is set. Network methods post to the server, change local state only
 * after a success code, and report through an optional ActionCallback.
 */
package com.melnodex.child.story.data.user;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.child.story.data.Callbacks.ActionCallback;
import app.codec.UrlCodec;
import com.melnodex.core.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

public class DuoUser implements Parcelable {
    private static final String TAG = "DuoUser";

    private long uid;
    private Platform platform;
    private String name;
    private String icon;
    private String openId;
    private String unionId;
    private Gender gender;
    private String umId;
    private Gender babyGender;

    private int vip;
    private int vipLevel;
    private String vipTime;

    /**
     * Stays null until a non-empty birth date is given; setBirthDate ignores null, so a date once
     * set is never cleared by it.
     */
    private DateUtils birthDate = null;
    /**
     * Derived from birthDate only in setBirthDate; the Parcel constructor assigns birthDate
     * directly and leaves age at its default.
     */
    private int age;
    private boolean online = false;
    private int autoPay;

    private String bgImg;

    private String intro = "";

    /**
     * Reset to 0 by setVip, so setPaidCount must come after any setVip call for its value to stay.
     */
    private int paidCount;

    /**
     * Uids of users this user follows; filled by parseLikeIds, changed by sendFollowRequest after
     * a server success, and read by isFollowing, whose long argument is autoboxed for the lookup.
     */
    private HashSet<Long> likedIds = new HashSet<>();
    /**
     * Kept in step with likedIds by sendFollowRequest and never allowed below 0 on unfollow.
     */
    private int follows;
    private int fans;
    private int works;

    /**
     * Keys shared by the server JSON, toString and updateFromJson; renaming one stops strings
     * saved under the old key from being read back.
     */
    public static final String KEY_UID = "uid";
    public static final String KEY_OPENID = "openId";
    public static final String KEY_UNIONID = "key_unionid";
    public static final String KEY_NAME = "name";
    public static final String KEY_ICON = "icon";
    public static final String KEY_NAME_UPDATE = "name_update";
    public static final String KEY_ICON_UPDATE = "icon_update";
    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_VIP = "vip";
    public static final String KEY_VIP_TIME = "viptime";

    // 是否在线
    public static final String KEY_IS_ONLINE = "isonline";

    public static final String KEY_AUTO_PAY = "autopay";
    public static final String KEY_BG_IMG = "bgimg";
    // 宝宝性别
    public static final String KEY_BABY_GENDER = "bbgender";
    // 宝宝生日
    public static final String KEY_BABY_BIRTH = "bbirth";
    public static final String KEY_UM_ID = "umid";
    // 用户简介
    public static final String KEY_INTRO = "intro";

    public static final String KEY_LIKE_IDS = "likes";
    public static final String KEY_WORKS_NUM = "works";
    public static final String KEY_FAN_NUM = "fans";
    public static final String KEY_FOLLOW_NUM = "follows";
    public static final String KEY_NICKNAME = "nickname";

    public static final String KEY_FOLLOW_LIST = "followlist";

    /**
     * Defaults to MALE and an empty icon; the platform string goes through Platform.parse, so "QQ"
     * or "qq" gives QQ and anything unrecognised gives UNKNWON.
     */
    public DuoUser(long uid, String openId, String unionId, String name, String platform) {
        this(uid, openId, unionId, name, platform, Gender.MALE, "", false, false);
    }

    public DuoUser(long uid, String openId, String unionId, String name, String platform, Gender gender, String icon,
                   boolean nameUpdate, boolean iconUpdate) {
        this.uid = uid;
        this.openId = openId;
        this.unionId = unionId;
        this.name = name;
        this.platform = Platform.parse(platform);
        this.gender = gender;
        this.icon = icon;
    }

    /**
     * Keeps the given Platform as is, which may be null when it came from Platform.parse(int) with
     * an unknown code.
     */
    public DuoUser(long uid, String openId, String unionId, String name, Platform platform, Gender gender, String icon,
                   boolean nameUpdate, boolean iconUpdate) {
        this.uid = uid;
        this.openId = openId;
        this.unionId = unionId;
        this.name = name;
        this.platform = platform;
        this.gender = gender;
        this.icon = icon;
    }

    /**
     * @return null if parse failed.
     */
    public static DuoUser parseJsonString(String jsonStr) {
        // Empty input returns null before any parsing is tried.
        if(StringUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            return fromJson(new JSONObject(jsonStr));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces this user's liked video rows in the database with the ids from the "likes" object;
     * when the object is missing or its "vids" is empty, list stays null and replaceFavs is still
     * called with it.
     */
    private void loadLikes(JSONObject o) {
        List<CommonBean> list = null;
        JSONObject likeObj = JsonUtils2.optJSONObject(o, KEY_LIKE_IDS);
        if (likeObj != null) {
            // ids are sent as offsets from "pre", separated by '|'
            int prefix = JsonUtils2.optInt(likeObj, "pre", 0);
            String vidStr = JsonUtils2.optString(likeObj, "vids", "");
            String[] ids = vidStr.split("\\|");
            if (!StringUtils.isEmpty(vidStr) && ids != null && ids.length > 0) {
                list = new ArrayList<>();
                for (String idStr : ids) {
                    try {
                        if (StringUtils.isEmpty(idStr))
                            continue;
                        // Example: pre 1000 and vids "5||12" give 1005 and 1012; the empty middle
                        // entry is skipped, and any entry that is not a whole number is dropped by
                        // the empty catch.
                        int id = Integer.parseInt(idStr) + prefix;
                        CommonBean tmpBean = new CommonBean.Builder().setTableId(id).build();
                        list.add(tmpBean);
                    } catch (Exception e) {
                    }
                }
            }
        }
        DatabaseManager.getInstance().getFavVideoSheetHelper().replaceFavs(uid, list);
    }

    public static DuoUser fromJson(JSONObject o) {
        return fromJson(o, false);
    }

    /**
     * Builds a fresh user from server JSON, filling absent fields with defaults (uid 0, platform
     * code 1, empty strings). When encode is true, name and intro are URL-encoded as UTF-8 before
     * storing. Any exception, including one from the database write in loadLikes, makes the whole
     * result null.
     */
    public static DuoUser fromJson(JSONObject jo, boolean encode) {
        try {
            Logger.d(TAG, "parseFmJson:" + (jo == null ? "null" : jo.toString()));
            long uid = JsonUtils2.optInt(jo, KEY_UID, 0);
            String name = JsonUtils2.optString(jo, KEY_NAME, "");
            int platformCode = JsonUtils2.optInt(jo, KEY_PLATFORM, 1);
            int sex = JsonUtils2.optInt(jo, KEY_GENDER, 0);
            String icon = JsonUtils2.optString(jo, KEY_ICON, "");
            String openId = JsonUtils2.optString(jo, KEY_OPENID, "");
            String unionId = JsonUtils2.optString(jo, KEY_UNIONID, "");
            boolean bNameUpdated = JsonUtils2.optBoolean(jo, KEY_NAME_UPDATE, false);
            boolean bIconUpdated = JsonUtils2.optBoolean(jo, KEY_ICON_UPDATE, false);
            int vipLevel = JsonUtils2.optInt(jo, KEY_VIP, 0);
            // Gender code 1 means MALE and every other value, including a missing field read as 0,
            // means FEMALE.
            DuoUser user = new DuoUser(uid, openId, unionId, encode ? UrlCodec.encode(name, "utf-8") : name, Platform.parse(platformCode),
                    (sex == 1) ? Gender.MALE : Gender.FEMALE, icon, bNameUpdated, bIconUpdated);
            // vipLevel and vip both take the KEY_VIP value; setVip also sets paidCount to 0.
            user.vipLevel = vipLevel;
            user.setVip(vipLevel);
            user.setVipTime(JsonUtils2.optString(jo, KEY_VIP_TIME, ""));
            user.setOnline(JsonUtils2.optBoolean(jo, KEY_IS_ONLINE, false));
            user.setBabyGender(JsonUtils2.optInt(jo, KEY_BABY_GENDER, 0) == 1 ? Gender.MALE : Gender.FEMALE);
            String bbirth = JsonUtils2.optString(jo, KEY_BABY_BIRTH, "");
            if (!StringUtils.isEmpty(bbirth)) {
                // Only a non-empty date reaches the DateUtils parser and setBirthDate, which also
                // computes age.
                user.setBirthDate(new DateUtils(JsonUtils2.getString(jo, KEY_BABY_BIRTH)));
            }
            String umid = JsonUtils2.optString(jo, KEY_UM_ID, "");
            if (!StringUtils.isEmpty(umid)) {
                user.setUmId(umid);
            }

            user.setAutoPay(JsonUtils2.optInt(jo, KEY_AUTO_PAY, 0));
            user.setBgImg(JsonUtils2.optString(jo, KEY_BG_IMG, ""));
            String intro = JsonUtils2.optString(jo, KEY_INTRO, "");
            user.setIntro(encode ? UrlCodec.encode(intro, "utf-8") : intro);
            // The follow list arrives as "|"-separated uids, e.g. "3|7" gives {3, 7}.
            user.parseLikeIds(JsonUtils2.optString(jo, KEY_FOLLOW_LIST, ""));
            // The count is taken from the list size when the list has entries and falls back to
            // the server's "follows" number only when it is empty. Example: list "3|7" gives 2
            // whatever "follows" says.
            user.follows = user.likedIds.size();
            if (user.follows == 0) {
                user.follows = JsonUtils2.optInt(jo, KEY_FOLLOW_NUM, 0);
            }
            user.fans = JsonUtils2.optInt(jo, KEY_FAN_NUM, 0);
            user.works = JsonUtils2.optInt(jo, KEY_WORKS_NUM, 0);

            // Done last so that uid is already set, since the database rows are keyed by it.
            user.loadLikes(jo);
            return user;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads liked video ids from the local database for this uid, as last written by loadLikes or
     * sendLikeRequest.
     */
    public List<Integer> getCachedLikeIds() {
        return DatabaseManager.getInstance().getFavVideoSheetHelper().getVids(uid);
    }

    public int getPaidCount() {
        return paidCount;
    }

    public long getUid() {
        return uid;
    }

    public String getUmId() {
        return umId;
    }

    public String getUnionId() {
        return unionId;
    }

    public int getVip() {
        return vip;
    }

    public String getVipTime() {
        return vipTime;
    }

    public int getWorks() {
        return works;
    }

    public void incrementFans() {
        ++fans;
    }

    public boolean isFollowing(long uid) {
        return likedIds.contains(uid);
    }

    public boolean isOnline() {
        return online;
    }

    /**
     * Answers from the same favourites table that likeWork and unlikeWork update, keyed by uid and
     * chapterId.
     */
    public boolean isChapterPurchased(int chapterId) {
        return DatabaseManager.getInstance().getFavVideoSheetHelper().isFav(uid, chapterId);
    }

    public boolean isVip() {
        return vip > 0;
    }

    /**
     * True when either the VIP level is positive or a paid count above 0 has been set since the
     * last setVip.
     */
    public boolean hasVipOrPaid() {
        return vip > 0 || paidCount > 0;
    }

    /**
     * Posts a like or unlike for chapterId. Only when the reply's retCode is 200 or 201 does it
     * add or remove that id in the local favourites table and then call onSuccess. A missing
     * retCode reads as 0 and is reported as failure code 0, and a network error reports -1. With a
     * null callback, results are silent.
     */
    private void sendLikeRequest(final int chapterId, final boolean like, final ActionCallback callback) {
        RequestParams params = ServerApi.setPraise(this.uid, chapterId, like);
        JsonRequestFactory.createJsonRequest().executePost(params, null, false, new NetworkCallbacks.EmptyRemoteListener<JSONObject>() {
            @Override
            public void onRemote(JSONObject object) {
                int retCode = JsonUtils2.optInt(object, "retCode", 0);
                if (retCode != 200 && retCode != 201) {
                    if (callback != null) {
                        callback.onFailed(retCode);
                    }
                } else {
                    if (like) {
                        DatabaseManager.getInstance().getFavVideoSheetHelper().addVid(uid, chapterId);
                    } else {
                        DatabaseManager.getInstance().getFavVideoSheetHelper().removeVid(uid, chapterId);
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            }
        }, new NetworkCallbacks.ErrorListener() {
            @Override
            public void onError(HttpResult result) {
                if (callback != null) {
                    callback.onFailed(-1);
                }
            }
        }, true, true);
    }

    public void likeWork(int chapterId, ActionCallback callback) {
        sendLikeRequest(chapterId, true, callback);
    }

    public void onLoginResult(Activity activity) {
    }

    public void unlikeWork(int chapterId, ActionCallback callback) {
        sendLikeRequest(chapterId, false, callback);
    }

    public void setAutoPay(int autoPay) {
        this.autoPay = autoPay;
    }

    public void setBabyGender(Gender babyGender) {
        this.babyGender = babyGender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    /**
     * Adds each "|"-separated number to likedIds without clearing it first, so repeated calls
     * merge. Empty or non-numeric pieces are skipped by the empty catch. Example: "|3|7" splits to
     * "", "3", "7" and adds 3 and 7.
     */
    private void parseLikeIds(String joinedIds) {
        if (StringUtils.isEmpty(joinedIds))
            return;

        String[] ids = joinedIds.split("\\|");
        if (ids == null || ids.length == 0)
            return;

        for (String idStr : ids) {
            try {
                long id = Long.parseLong(idStr);
                likedIds.add(id);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Puts "|" before every id, so {3, 7} becomes "|3|7" in HashSet order and an empty set gives
     * ""; parseLikeIds skips the leading empty piece when reading it back.
     */
    private String likeIdsToString() {
        StringBuilder sb = new StringBuilder();
        for (Long id : likedIds) {
            sb.append("|").append(id);
        }
        return sb.toString();
    }

    /**
     * Posts a follow or unfollow of fid. On retCode 200 or 201 it updates likedIds and follows
     * together, with follows clamped at 0 on unfollow. The user is saved to preferences here only
     * when no callback is given; with a callback, this method does not save. Failures report the
     * retCode, or -1 for a network error.
     */
    public void sendFollowRequest(final long fid, final boolean like, final ActionCallback callback) {
        RequestParams params = ServerApi.followUser(this.uid, fid, like);
        JsonRequestFactory.createJsonRequest().executePost(params, null, false, new NetworkCallbacks.EmptyRemoteListener<JSONObject>() {
            @Override
            public void onRemote(JSONObject object) {
                int retCode = JsonUtils2.optInt(object, "retCode", 0);
                if (retCode != 200 && retCode != 201) {
                    if (callback != null) {
                        callback.onFailed(retCode);
                    }
                } else {
                    if (like) {
                        likedIds.add(fid);
                        ++follows;
                    } else {
                        likedIds.remove(fid);
                        --follows;
                        if (follows < 0)
                            follows = 0;
                    }
                    if (callback != null) {
                        callback.onSuccess();
                    } else {
                        save();
                    }
                }
            }
        }, new NetworkCallbacks.ErrorListener() {
            @Override
            public void onError(HttpResult result) {
                if (callback != null) {
                    callback.onFailed(-1);
                }
            }
        }, true, true);
    }


    public void decrementFans() {
        // Clamped so the count never goes below 0; incrementFans has no upper bound.
        fans = Math.max(fans - 1, 0);
    }

    public void followUser(long fid, final ActionCallback callback) {
        sendFollowRequest(fid, true, callback);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setPaidCount(int count) {
        paidCount = count;
    }

    /**
     * Also resets paidCount to 0, so a count set before this call is lost.
     */
    public void setVip(int vip) {
        this.vip = vip;
        paidCount = 0;
    }

    public void unfollowUser(long uid, final ActionCallback callback) {
        sendFollowRequest(uid, false, callback);
    }

    public boolean isAutoPay() {
        return autoPay > 0;
    }

    public void setUmId(String umId) {
        this.umId = umId;
    }

    public int getAge() {
        return age;
    }

    public DateUtils getBirthDate() {
        return birthDate;
    }

    public String getBirthDateString() {
        return birthDate == null ? "" : birthDate.toDateString();
    }

    /**
     * A null argument leaves both birthDate and age unchanged.
     */
    public void setBirthDate(DateUtils birthDate) {
        if (birthDate == null)
            return;
        this.birthDate = birthDate;
        // whole years from the birth date until now
        this.age = (int) new DateUtils().sub(birthDate, 86400 * 365);
    }

    public void setVipTime(String vipTime) {
        this.vipTime = vipTime;
    }


    /**
     * Adds this user's uid to the caller's map, changing it, then posts the map. Only retCode 200
     * counts as success here, unlike the 200/201 rule of the like and follow requests. On success
     * the current user is saved through UserManager. Toasts and saving happen only when a callback
     * is given, and an empty response never reaches the callback.
     */
    private void updateUserInfo(HashMap<String, Object> info, final ActionCallback callback) {
        info.put(KEY_UID, getUid());
        RequestParams params = ServerApi.updateUserInfo(info);
        JsonRequestFactory.createJsonRequest().executePost(params, null, false, new NetworkCallbacks.RemoteListener<JSONObject>() {
            @Override
            public void onRemote(JSONObject object) {
                if (callback != null) {
                    if (object != null) {
                        int retCode = JsonUtils2.optInt(object, "retCode", 0);
                        if (retCode == 200) {
                            callback.onSuccess();
                            ToastUtils2.show("用户信息更新成功");
                            UserManager.getInstance().saveCurrentUser();
                        } else {
                            ToastUtils2.show("用户信息更新失败: " + retCode);
                            callback.onFailed(retCode);
                        }
                    } else {
                        ToastUtils2.show("用户信息更新失败: 0");
                        callback.onFailed(0);
                    }
                }
            }

            @Override
            public void onRemoteEmpty() {
            }
        }, new NetworkCallbacks.ErrorListener() {
            @Override
            public void onError(HttpResult result) {
                if (callback != null) {
                    ToastUtils2.show("用户信息更新失败,请检查网络状态");
                    callback.onFailed(-1);
                }
            }
        }, true, true);
    }

    /**
     * Each update method below sends one field to the server and leaves the matching local field
     * unchanged; birthDate must be non-null because toDateString is called on it.
     */
    public void updateBirthDate(DateUtils birthDate, final ActionCallback callback) {
        HashMap<String, Object> info = new HashMap<>();
        info.put(KEY_BABY_BIRTH, birthDate.toDateString());
        updateUserInfo(info, callback);
    }

    public void updateNickname(String nickname, ActionCallback callback) {
        HashMap<String, Object> info = new HashMap<>();
        info.put(KEY_NICKNAME, nickname);
        updateUserInfo(info, callback);
    }

    /**
     * Gender is sent as 1 for MALE and 0 otherwise, the same coding toString writes.
     */
    public void updateBabyGender(Gender gender, final ActionCallback callback) {
        HashMap<String, Object> info = new HashMap<>();
        info.put(KEY_BABY_GENDER, gender == Gender.MALE ? 1 : 0);
        updateUserInfo(info, callback);
    }

    public void updateGender(Gender gender, final ActionCallback callback) {
        HashMap<String, Object> info = new HashMap<>();
        info.put(KEY_GENDER, gender == Gender.MALE ? 1 : 0);
        updateUserInfo(info, callback);
    }

    public Gender getBabyGender() {
        return babyGender;
    }

    public String getBgImg() {
        return bgImg;
    }

    public void setBgImg(String bgImg) {
        this.bgImg = bgImg;
    }

    public int getFans() {
        return fans;
    }

    public int getFollows() {
        return follows;
    }

    public Gender getGender() {
        return gender;
    }

    public String getGenderText() {
        return gender == Gender.FEMALE ? "女" : "男";
    }

    public String getIcon() {
        return icon;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public String getName() {
        return name;
    }

    public String getOpenId() {
        return openId;
    }

    public Platform getPlatform() {
        return platform;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Stores the JSON from toString under "key_cur_user"; if toString returned null, null is
     * passed to putString.
     */
    public void save() {
        Logger.d(TAG, "save:" + toString());
        PrefUtils.putString("key_cur_user", this.toString());
    }

    @Override
    public String toString() {
        // Writes the fields fromJson and updateFromJson read back; vipLevel, paidCount, fans,
        // works, follows and age are not written, and the birth date is omitted when unset.
        HashMap<String, Object> map = new HashMap<>();
        map.put(KEY_UID, uid);
        map.put(KEY_OPENID, openId);
        map.put(KEY_UNIONID, unionId);
        map.put(KEY_NAME, name);
        map.put(KEY_UM_ID, umId);
        if (platform != null) {
            // Stored as its code, as writeToParcel does and fromJson reads it.
            map.put(KEY_PLATFORM, platform.getCode());
        }
        map.put(KEY_GENDER, gender == Gender.MALE ? 1 : 0);
        map.put(KEY_BABY_GENDER, babyGender == Gender.MALE ? 1 : 0);
        map.put(KEY_ICON, icon);
        map.put(KEY_VIP, vip);
        map.put(KEY_VIP_TIME, vipTime);
        map.put(KEY_IS_ONLINE, online);
        map.put(KEY_AUTO_PAY, autoPay);
        map.put(KEY_BG_IMG, bgImg);
        map.put(KEY_INTRO, intro);
        // The follow list is stored as "|"-prefixed ids, e.g. "|3|7".
        map.put(KEY_FOLLOW_LIST, likeIdsToString());

        if (birthDate != null) {
            map.put(KEY_BABY_BIRTH, birthDate.toDateString());
        }

        try {
            JSONObject jo = new JSONObject(map);
            return jo.toString();
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Merges server JSON into this user. Empty or missing strings, uid 0, platform UNKNWON and
     * gender -1 keep the current values, while VIP, autoPay, bgImg and intro are always
     * overwritten, with missing ones becoming 0 or "". Exceptions are swallowed, so fields set
     * before the failing step stay updated.
     */
    public void updateFromJson(JSONObject jo) {
        try {
            Logger.d(TAG, "updateInfo:" + (jo == null ? "null" : jo.toString()));
            long id = JsonUtils2.optInt(jo, KEY_UID, 0);
            if (0 != id) {
                uid = id;
            }
            String name = JsonUtils2.optString(jo, KEY_NAME, "");
            if (!StringUtils.isEmpty(name)) {
                this.name = name;
            }
            String umId = JsonUtils2.optString(jo, KEY_UM_ID, "");
            if (!StringUtils.isEmpty(umId)) {
                this.umId = umId;
            }
            // Read as a name such as "qq" or "wx"; the default "unknown" maps to UNKNWON, which
            // leaves the current platform in place.
            String platform = JsonUtils2.optString(jo, KEY_PLATFORM, "unknown");
            Platform pf = Platform.parse(platform);
            if (pf != Platform.UNKNWON) {
                this.platform = pf;
            }
            int genderCode = JsonUtils2.optInt(jo, KEY_GENDER, -1);
            if (genderCode != -1) {
                // 0 means FEMALE and any other number MALE, while -1 marks the field as absent.
                gender = genderCode == 0 ? Gender.FEMALE : Gender.MALE;
            }

            int babyGenderCode = JsonUtils2.optInt(jo, KEY_BABY_GENDER, -1);
            if (babyGenderCode != -1) {
                babyGender = babyGenderCode == 0 ? Gender.FEMALE : Gender.MALE;
            }
            String icon = JsonUtils2.optString(jo, KEY_ICON, "");
            if (!StringUtils.isEmpty(icon)) {
                this.icon = icon;
            }

            String openId = JsonUtils2.optString(jo, KEY_OPENID, "");
            if (!StringUtils.isEmpty(openId)) {
                this.openId = openId;
            }

            String unionId = JsonUtils2.optString(jo, KEY_UNIONID, "");
            if (!StringUtils.isEmpty(unionId)) {
                this.unionId = unionId;
            }

            String bbirth = JsonUtils2.optString(jo, KEY_BABY_BIRTH, "");
            if (!StringUtils.isEmpty(bbirth)) {
                setBirthDate(new DateUtils(JsonUtils2.getString(jo, KEY_BABY_BIRTH)));
            }

            // VIP
            int vipLevelCode = JsonUtils2.optInt(jo, KEY_VIP, 0);
            // Example: vip 2 with a viptime keeps that time, while vip 0 clears vipTime to ""
            // whatever the JSON holds.
            vipLevel = vip = vipLevelCode;
            // VIP到期时间
            if (vipLevelCode > 0) {
                vipTime = JsonUtils2.optString(jo, KEY_VIP_TIME, "");
            } else {
                vipTime = "";
            }
            String likes = JsonUtils2.optString(jo, KEY_FOLLOW_LIST, "");
            if (!StringUtils.isEmpty(likes)) {
                // Adds to the existing set rather than replacing it, so an id dropped on the
                // server stays followed locally until an unfollow.
                parseLikeIds(likes);
            }
            setAutoPay(JsonUtils2.optInt(jo, KEY_AUTO_PAY, 0));
            setBgImg(JsonUtils2.optString(jo, KEY_BG_IMG, ""));
            setIntro(JsonUtils2.optString(jo, KEY_INTRO, ""));

            // Replaces liked video rows using the uid, which may have just been updated above.
            loadLikes(jo);
        } catch (Exception e) {
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in DuoUser(Parcel) field for field; a new
     * field must go at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeString(openId);
        dest.writeString(unionId);
        dest.writeString(name);
        dest.writeString(umId);

        // A null platform is written as UNKNWON's code 0, which Platform.parse(int) turns back
        // into UNKNWON.
        dest.writeInt((platform == null ? Platform.UNKNWON : platform).getCode());
        dest.writeInt((gender == Gender.MALE) ? 1 : 0);

        dest.writeInt((babyGender == Gender.MALE) ? 1 : 0);
        dest.writeString(icon);
        dest.writeInt(vip);
        dest.writeString(vipTime);
        dest.writeInt(online ? 1 : 0);
        dest.writeInt(autoPay);
        dest.writeString(bgImg);
        dest.writeString(intro);
        dest.writeString(likeIdsToString());
        // An empty string stands for no birth date and is read back as null.
        dest.writeString(birthDate == null ? "" : birthDate.toDateString());
    }

    /**
     * Reads in writeToParcel's order; fields not written there (vipLevel, paidCount, follows,
     * fans, works, age) keep their defaults.
     */
    public DuoUser(Parcel in) {
        uid = in.readLong();
        openId = in.readString();
        unionId = in.readString();
        name = in.readString();
        umId = in.readString();

        platform = Platform.parse(in.readInt());
        gender = (in.readInt() == 1) ? Gender.MALE : Gender.FEMALE;
        babyGender = (in.readInt() == 1) ? Gender.MALE : Gender.FEMALE;

        icon = in.readString();
        vip = in.readInt();
        vipTime = in.readString();
        online = (in.readInt() == 1) ? true : false;
        autoPay = in.readInt();
        bgImg = in.readString();
        intro = in.readString();

        String likes = in.readString();
        parseLikeIds(likes);

        String birthDateStr = in.readString();
        if (!StringUtils.isEmpty(birthDateStr)) {
            birthDate = new DateUtils(birthDateStr);
        }
    }

    /**
     * Lets Android rebuild a DuoUser from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<DuoUser> CREATOR = new Parcelable.Creator<DuoUser>() {
        public DuoUser createFromParcel(Parcel in) {
            return new DuoUser(in);
        }

        public DuoUser[] newArray(int size) {
            return new DuoUser[size];
        }
    };
}
