/*
 * Reads one JSON entry into a PlayerState, mapping "id", "price", "duration", "rec", "iscontract"
 * and "durdes" onto its fields. A shared instance is available from getInstance, but the public
 * constructor also allows separate ones. Writing back is not supported, and serialize returns
 * null.
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.PlayerState;
import com.melnodex.core.utils.JsonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceInfoParser implements JsonParser<PlayerState> {
    private static PriceInfoParser INSTANCE = new PriceInfoParser();

    public PriceInfoParser() {
    }

    public static PriceInfoParser getInstance() {
        return INSTANCE;
    }

    @Override
    public PlayerState parse(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        PlayerState playerState = new PlayerState();
        long id = JsonUtils2.getLong(json, "id", 0L);
        // An absent or zero id marks the entry as unusable, so it gives null;
        // ListParsers.parseJsonArray then drops such entries.
        if (id == 0) {
            return null;
        }
        playerState.setId(id);
        // An absent "price" becomes 8.0 and an absent "duration" becomes 30.
        playerState.setSpeed(JsonUtils2.getDouble(json, "price", 8.0d));
        playerState.setCount(JsonUtils2.getInt(json, "duration", 30));
        playerState.setLooping(JsonUtils2.getBoolean(json, "rec", false));
        playerState.setPlaying(JsonUtils2.getBoolean(json, "iscontract", false));
        playerState.setUrl(JsonUtils2.getString(json, "durdes", ""));
        return playerState;
    }

    @Override
    public JSONObject serialize(PlayerState playerState) {
        return null;
    }
}
