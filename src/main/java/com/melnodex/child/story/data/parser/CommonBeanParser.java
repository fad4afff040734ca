/*
 * Converts between server JSON objects and CommonBean, mapping short JSON keys onto bean fields
 * and joining relative paths with an optional host. One shared instance serves all callers.
 * withHost sets the host on it, and getInstance resets the host to null, so a host lasts only
 * until the next getInstance call. parse fills defaults for missing keys. serialize writes a
 * subset of fields under the keys parse reads, so a saved bean can be parsed back.
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.UrlUtils;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonBeanParser implements JsonParser<CommonBean> {
    private static CommonBeanParser instance = new CommonBeanParser();
    /**
     * Null after getInstance; passed to UrlUtils.join as the prefix for every path field.
     */
    private String host;

    public static CommonBeanParser withHost(String host) {
        // Changes the host for every holder of the shared instance, not only this caller.
        instance.setHost(host);
        return instance;
    }

    @Override
    public CommonBean parse(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        CommonBean commonBean = new CommonBean();
        commonBean.title = JsonUtils2.getString(json, "name", "");
        commonBean.setPlayableUrl(UrlUtils.join(this.host, JsonUtils2.getString(json, "url", "")));
        // When "url" yields an empty URL, "downurl" is used. serialize writes only "downurl", so
        // saved beans take this path.
        if (StringUtils.isEmpty(commonBean.getUrl())) {
            commonBean.setPlayableUrl(UrlUtils.join(this.host, JsonUtils2.getString(json, "downurl", "")));
        }
        commonBean.tableId = JsonUtils2.getInt(json, "id", 0);
        commonBean.createTime = JsonUtils2.getInt(json, "uid", 0);
        commonBean.name = JsonUtils2.getString(json, "uname", "");
        commonBean.desc = JsonUtils2.getString(json, "uavatar", "");
        commonBean.method = JsonUtils2.getInt(json, "method", 0);
        // A missing play count defaults to 10, not 0.
        commonBean.playCount = JsonUtils2.getLong(json, "playcnt", 10);
        // Seconds become milliseconds, truncated; for example 12.5 becomes 12500.
        commonBean.count = (int) (JsonUtils2.getDouble(json, "duration", 0.0d) * 1000.0d);
        commonBean.artist = JsonUtils2.getString(json, "artist", "");
        if (StringUtils.isEmpty(commonBean.artist)) {
            // An empty artist falls back to the uploader name read from "uname".
            commonBean.artist = commonBean.name;
        }
        commonBean.album = JsonUtils2.getString(json, "album", "");
        commonBean.totalPages = JsonUtils2.getInt(json, "ismusic", 0);
        commonBean.totalChapters = JsonUtils2.getInt(json, "filesize", 0);
        commonBean.score = JsonUtils2.getString(json, "score", "7.8");
        commonBean.cachePath = JsonUtils2.getString(json, "ctime", "");
        commonBean.childNum = JsonUtils2.getInt(json, "tracks", 0);
        // A zero "tracks" falls back to "total", which is the key serialize writes.
        if (commonBean.childNum == 0) {
            commonBean.childNum = JsonUtils2.getInt(json, "total", 0);
        }
        commonBean.imageUrl = UrlUtils.join(this.host, JsonUtils2.getString(json, "pic", ""));
        commonBean.remark = UrlUtils.join(this.host, JsonUtils2.getString(json, "pic_v", ""));
        commonBean.webTag = JsonUtils2.getString(json, "adsrc", "");
        commonBean.isExtra = JsonUtils2.getInt(json, "clickonce", 0) > 0;
        commonBean.webUrl = UrlUtils.join(this.host, JsonUtils2.getString(json, "weburl", ""));
        commonBean.extraInt4 = JsonUtils2.getInt(json, "price", 0);
        commonBean.extraInt5 = JsonUtils2.getInt(json, "originalprice", 0);
        commonBean.extraInt6 = JsonUtils2.getInt(json, "sales", 0);
        commonBean.extraStr2 = JsonUtils2.getString(json, "fixed", "");
        commonBean.extraStr10 = JsonUtils2.getString(json, "pkgname", "");
        String gameUrl = UrlUtils.join(this.host, JsonUtils2.getString(json, "game_url", ""));
        // A non-empty game_url overrides the URL set above. serialize also writes the raw URL
        // under "game_url".
        if (!StringUtils.isEmpty(gameUrl)) {
            commonBean.setPlayableUrl(gameUrl);
        }
        commonBean.gType = JsonUtils2.getInt(json, "gtype", 0);
        commonBean.extraStr5 = JsonUtils2.getString(json, "desc", "");
        commonBean.version = JsonUtils2.getInt(json, "ver", 0);
        commonBean.viewStyle = JsonUtils2.getInt(json, "viewstyle", 1);
        commonBean.extraInt7 = JsonUtils2.getInt(json, "opentype", 1);
        commonBean.isVip = JsonUtils2.getInt(json, "vip", 0) > 0;
        commonBean.resType = SourceType.parse(JsonUtils2.getString(json, "restype", "melnodex"));
        // For Youku, "playkey" replaces the URL; its default, the current raw URL, leaves it
        // unchanged when the key is absent.
        if (SourceType.Youku.equals(commonBean.resType)) {
            commonBean.setPlayableUrl(JsonUtils2.getString(json, "playkey", commonBean.getRawUrl()));
        }
        commonBean.extraStr6 = JsonUtils2.getString(json, "tvYear", "");
        commonBean.extraStr7 = JsonUtils2.getString(json, "area", "");
        commonBean.extraStr8 = JsonUtils2.getString(json, "lang", "");
        commonBean.contentType = JsonUtils2.getString(json, "contentType", "");
        boolean ended = true;
        // A missing "isend" counts as ended (default 1); only 0 or below clears the flag.
        if (JsonUtils2.getInt(json, "isend", 1) <= 0) {
            ended = false;
        }
        commonBean.isFlagA = ended;
        // "searchkey" wins, then "hasseq" as text (7 gives "7"), then the title. Here getString
        // and getInt throw JSONException on unconvertible values, and that exception leaves parse.
        if (json.has("searchkey")) {
            commonBean.searchKey = json.getString("searchkey");
        } else if (json.has("hasseq")) {
            commonBean.searchKey = "" + json.getInt("hasseq");
        } else {
            commonBean.searchKey = commonBean.title;
        }
        commonBean.author = JsonUtils2.getString(json, "starpic", "");
        // "starpic" first, then "navpic"; the result is joined with the host either way.
        if (StringUtils.isEmpty(commonBean.author)) {
            commonBean.author = JsonUtils2.getString(json, "navpic", "");
        }
        commonBean.author = UrlUtils.join(this.host, commonBean.author);
        // "pid" is read twice: as an int into sortId here, and as a string into guid below.
        commonBean.sortId = JsonUtils2.getInt(json, "pid", 0);
        commonBean.flag1 = JsonUtils2.getInt(json, "albumid", 0);
        commonBean.position = JsonUtils2.getInt(json, "position", 0);
        commonBean.description = UrlUtils.join(this.host, JsonUtils2.getString(json, "snapshot", ""));
        commonBean.playTimes = JsonUtils2.getInt(json, "snapwidth", 0);
        commonBean.commentCount = JsonUtils2.getInt(json, "snapheight", 0);
        commonBean.rank = JsonUtils2.getInt(json, "audioid", 0);
        commonBean.pageIndex = JsonUtils2.getInt(json, "width", 0);
        commonBean.subCount = JsonUtils2.getInt(json, "height", 0);
        commonBean.extraInt3 = JsonUtils2.getInt(json, "share", 0);
        commonBean.extraInt1 = JsonUtils2.getInt(json, "praise", 0);
        commonBean.adUrl = JsonUtils2.getString(json, "adurl", "");
        commonBean.extraStr11 = JsonUtils2.getString(json, "adtitle", "");
        commonBean.videoId = JsonUtils2.getInt(json, "videoid", 0);
        commonBean.videoUrl = JsonUtils2.getString(json, "video", "");
        commonBean.audioId = JsonUtils2.getInt(json, "aid", 0);
        commonBean.audioUrl = UrlUtils.join(this.host, JsonUtils2.getString(json, "audio", ""));
        commonBean.audioColId = JsonUtils2.getInt(json, "acolid", 0);
        commonBean.videoColId = JsonUtils2.getInt(json, "vcolid", 0);
        commonBean.rootId = JsonUtils2.getInt(json, "rootid", 0);
        commonBean.origin = JsonUtils2.getInt(json, "ori", 0);
        commonBean.catId = JsonUtils2.getInt(json, "catid", 0);
        commonBean.catPic = UrlUtils.join(this.host, JsonUtils2.getString(json, "cpic", ""));
        commonBean.shortName = JsonUtils2.getStringOrNull(json, "sname");
        commonBean.banList = JsonUtils2.getInt(json, "banlist", 0);
        commonBean.tagName = JsonUtils2.getStringOrNull(json, "nname");
        commonBean.guid = JsonUtils2.getStringOrNull(json, "pid");
        commonBean.labels = JsonUtils2.getStringOrNull(json, "labels");
        commonBean.viewNum = JsonUtils2.getStringOrNull(json, "vv");
        commonBean.isUploadName = JsonUtils2.getBoolean(json, "isUploadName", false);
        return commonBean;
    }

    @Override
    public JSONObject serialize(CommonBean commonBean) {
        // Only part of the bean is written. remark, author, sortId and isFlagA are among the
        // fields left out, so a round trip gives them parse's defaults; isFlagA, for one, comes
        // back true.
        HashMap hashMap = new HashMap();
        hashMap.put("name", commonBean.title);
        hashMap.put("downurl", commonBean.getRawUrl());
        hashMap.put("id", Integer.valueOf(commonBean.tableId));
        hashMap.put("method", Integer.valueOf(commonBean.method));
        hashMap.put("playcnt", Long.valueOf(commonBean.playCount));
        // The inverse of parse: 12500 ms is written as 12.5.
        hashMap.put("duration", Double.valueOf(((double) commonBean.count) * 1.0d / 1000.0d));
        hashMap.put("artist", commonBean.artist);
        hashMap.put("album", commonBean.album);
        hashMap.put("ismusic", Integer.valueOf(commonBean.totalPages));
        hashMap.put("filesize", Integer.valueOf(commonBean.totalChapters));
        hashMap.put("score", commonBean.score);
        hashMap.put("total", Integer.valueOf(commonBean.childNum));
        hashMap.put("pic", commonBean.imageUrl);
        hashMap.put("adsrc", commonBean.webTag);
        hashMap.put("clickonce", Integer.valueOf(commonBean.isExtra ? 1 : 0));
        hashMap.put("weburl", commonBean.webUrl);
        hashMap.put("price", Integer.valueOf(commonBean.extraInt4));
        hashMap.put("originalprice", Integer.valueOf(commonBean.extraInt5));
        hashMap.put("sales", Integer.valueOf(commonBean.extraInt6));
        hashMap.put("fixed", commonBean.extraStr2);
        hashMap.put("viewstyle", Integer.valueOf(commonBean.viewStyle));
        hashMap.put("opentype", Integer.valueOf(commonBean.extraInt7));
        hashMap.put("pkgname", commonBean.extraStr10);
        hashMap.put("game_url", commonBean.getRawUrl());
        hashMap.put("gtype", Integer.valueOf(commonBean.gType));
        hashMap.put("desc", commonBean.extraStr5);
        hashMap.put("ver", Integer.valueOf(commonBean.version));
        hashMap.put("searchkey", commonBean.searchKey);
        SourceType sourceType = commonBean.resType;
        // A null resType is written as "melnodex", the same default parse uses.
        String code = "melnodex";
        if (sourceType != null) {
            code = sourceType.getCode();
        }
        hashMap.put("restype", code);
        hashMap.put("tvYear", commonBean.extraStr6);
        hashMap.put("area", commonBean.extraStr7);
        hashMap.put("lang", commonBean.extraStr8);
        hashMap.put("contentType", commonBean.contentType);
        hashMap.put("vip", Integer.valueOf(commonBean.isVip ? 1 : 0));
        // Written as a Long, while parse reads "uid" back with getInt.
        hashMap.put("uid", Long.valueOf(commonBean.createTime));
        hashMap.put("uname", commonBean.name);
        hashMap.put("uavatar", commonBean.desc);
        hashMap.put("position", Integer.valueOf(commonBean.position));
        hashMap.put("snapshot", commonBean.description);
        hashMap.put("videoid", Integer.valueOf(commonBean.videoId));
        hashMap.put("video", commonBean.videoUrl);
        hashMap.put("aid", Integer.valueOf(commonBean.audioId));
        hashMap.put("audio", commonBean.audioUrl);
        hashMap.put("acolid", Integer.valueOf(commonBean.audioColId));
        hashMap.put("vcolid", Integer.valueOf(commonBean.videoColId));
        hashMap.put("rootid", Integer.valueOf(commonBean.rootId));
        hashMap.put("ori", Integer.valueOf(commonBean.origin));
        hashMap.put("catid", Integer.valueOf(commonBean.catId));
        hashMap.put("cpic", commonBean.catPic);
        hashMap.put("sname", commonBean.shortName);
        hashMap.put("banlist", Integer.valueOf(commonBean.banList));
        hashMap.put("nname", commonBean.tagName);
        hashMap.put("labels", commonBean.labels);
        hashMap.put("vv", commonBean.viewNum);
        hashMap.put("isUploadName", Boolean.valueOf(commonBean.isUploadName));
        JSONObject json = new JSONObject(hashMap);
        JSONArray array = new JSONArray();
        try {
            // Every serialized object gets an empty "plist" array, which parse does not read.
            json.put("plist", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static CommonBeanParser getInstance() {
        // Resets the shared host to null before returning.
        return withHost(null);
    }

    public void setHost(String host) {
        this.host = host;
    }
}
