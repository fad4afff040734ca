/*
 * Each public method builds a map of string values for one kind of event and passes it to send,
 * which hands it to MobclickAgent under the event name, with the application as context. playMap
 * builds the same set of keys for both real plays and game starts. Feedback is also posted to the
 * server through the request factory.
 */
package com.melnodex.child.story.base.analysis;

import android.content.Context;

import com.melnodex.child.story.App;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.ServerApi;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计上报：收藏/下载、播放、游戏启动、反馈等事件，经友盟 MobclickAgent 发送。
 * A failure inside the analytics SDK is swallowed so it never breaks the caller.
 */
public final class AnalysisLogger {

    private AnalysisLogger() {
    }

    /**
     * 收藏或下载一项内容
     *
     * @param rid  内容id
     * @param pid  所属专辑id，没有时为-1或0
     * @param add  true 为添加，false 为取消
     * @param from 来源页面
     */
    public static void sendFavoriteLog(int rid, int pid, boolean add, String from) {
        Map<String, String> map = new HashMap<>();
        map.put("rid", String.valueOf(rid));
        map.put("pid", String.valueOf(pid));
        map.put("act", add ? "add" : "remove");
        // A null source becomes "", so every value in the map is a non-null string.
        map.put("from", from == null ? "" : from);
        send("favorite", map);
    }

    /**
     * 列表中点击下载
     *
     * @param type 列表类型（46 为专辑章节，0 为用户作品）
     */
    public static void sendListDownloadLog(int type, int rid, int pid) {
        Map<String, String> map = new HashMap<>();
        map.put("type", String.valueOf(type));
        map.put("rid", String.valueOf(rid));
        map.put("pid", String.valueOf(pid));
        send("list_download", map);
    }

    /**
     * 以 key 为事件名的键值日志
     *
     * @param extra 附加参数，形如 "&rid=123"
     */
    public static void sendKeyValueLog(String key, String value, String extra) {
        // The key itself is used as the event name, so each distinct key shows up as its own
        // event.
        Map<String, String> map = new HashMap<>();
        map.put("value", value == null ? "" : value);
        map.put("extra", extra == null ? "" : extra);
        send(key, map);
    }

    /**
     * 一次播放的时长
     */
    public static void logPlayDuration(int rid, long seconds) {
        Map<String, String> map = new HashMap<>();
        map.put("rid", String.valueOf(rid));
        // The duration is sent as decimal text, for example 95 seconds becomes sec=95.
        map.put("sec", String.valueOf(seconds));
        send("play_duration", map);
    }

    /**
     * 真正播放（播放超过5秒）一次
     */
    public static void logRealPlay(int rid, int bookId, int rootId, int method, String from) {
        send("real_play", playMap(rid, bookId, rootId, method, from));
    }

    /**
     * 启动一个游戏
     */
    public static void logGameStart(int gameId, int rid, int rootId, int method, String from) {
        // For game starts the game id goes in the rid slot and the content id in the pid slot, so
        // logGameStart(7, 120, 3, 1, "home") sends rid=7, pid=120, root=3, method=1 and from=home.
        send("game_start", playMap(gameId, rid, rootId, method, from));
    }

    public static void sendFeedbackLog(String content) {
        // The same text is sent both as an analytics event parameter and, below, in a POST.
        Map<String, String> map = new HashMap<>();
        map.put("content", content == null ? "" : content);
        send("feedback", map);
        // the text itself goes to the log server
        JsonRequestFactory.createJsonRequest().executePost(ServerApi.sendFeedback(content), null, false, null, null, true, false);
    }

    public static void sendCacheErrorLog(String error) {
        Map<String, String> map = new HashMap<>();
        map.put("error", error == null ? "" : error);
        send("cache_error", map);
    }

    /**
     * The keys are always rid, pid, root, method and from, and numbers are written as decimal
     * text.
     */
    private static Map<String, String> playMap(int rid, int pid, int rootId, int method, String from) {
        Map<String, String> map = new HashMap<>();
        map.put("rid", String.valueOf(rid));
        map.put("pid", String.valueOf(pid));
        map.put("root", String.valueOf(rootId));
        map.put("method", String.valueOf(method));
        map.put("from", from == null ? "" : from);
        return map;
    }

    private static void send(String event, Map<String, String> map) {
        try {
            Context context = App.getInstance();
            // Before App.onCreate sets the instance, getInstance returns null and the event is
            // dropped. An event with a null name is dropped as well.
            if (context != null && event != null) {
                MobclickAgent.onEvent(context, event, map);
            }
        } catch (Throwable e) {
            // analytics must never break the app
        }
    }
}
