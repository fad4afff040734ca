/*
 * The single enum constant Ins converts a PlayList to and from JSON. Items sit under "list" and
 * are handled by CommonBeanParser, alongside "parent", "curindex" and "hasMore". serialize builds
 * on ListParsers.toJsonList, so its output always has "list" and can be read back by parse.
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.media.data.PlayList;
import com.melnodex.core.utils.JsonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public enum PlaylistParser implements JsonParser<PlayList> {
    Ins;

    @Override
    public PlayList parse(JSONObject json) throws JSONException {
        // An object without "list" is not treated as a playlist and gives null.
        if (json == null || !json.has("list")) {
            return null;
        }
        CommonBean parent = CommonBeanParser.getInstance().parse(JsonUtils2.getJsonObject(json, "parent"));
        PagedList list = ListParsers.parseByKey(json, "list", CommonBeanParser.getInstance());
        // "hasMore" defaults to true when absent, unlike the paged parsers, where a missing flag
        // means no more pages; the camel-case key matches what serialize writes.
        boolean hasMore = JsonUtils2.getBoolean(json, "hasMore", true);
        int curIndex = JsonUtils2.getInt(json, "curindex", 0);
        PlayList playList = new PlayList(parent, list, curIndex);
        playList.setHasMore(hasMore);
        return playList;
    }

    @Override
    public JSONObject serialize(PlayList playList) {
        if (playList == null) {
            return null;
        }
        JSONObject json = ListParsers.toJsonList(playList, CommonBeanParser.getInstance());
        try {
            // The parent is written only when it is set.
            if (playList.mParentBook != null) {
                json.put("parent", CommonBeanParser.getInstance().serialize(playList.mParentBook));
            }
            json.put("curindex", playList.getCurIndex());
            json.put("hasMore", playList.HasMore());
        } catch (JSONException ignored) {
        }
        return json;
    }
}
