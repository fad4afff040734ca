/*
 * Parses users through DuoUser.fromJson, passing a simple-mode flag held on one shared instance;
 * serialize returns null.
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.user.DuoUser;

import org.json.JSONException;
import org.json.JSONObject;

public class UserParser implements JsonParser<DuoUser> {
    private static UserParser INSTANCE = new UserParser();
    private boolean simpleMode = false;

    /**
     * Sets the flag on the single shared instance and returns that instance, so the flag stays in
     * force for every later parse, through any reference, until it is set again.
     */
    public static UserParser withFlag(boolean simpleMode) {
        UserParser userParser = INSTANCE;
        userParser.simpleMode = simpleMode;
        return userParser;
    }

    @Override
    public DuoUser parse(JSONObject json) throws JSONException {
        // Reads the flag from the shared instance, which is the only instance withFlag ever
        // returns.
        return DuoUser.fromJson(json, INSTANCE.simpleMode);
    }

    @Override
    public JSONObject serialize(DuoUser duoUser) {
        return null;
    }
}
