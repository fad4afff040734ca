/*
 * Reads one integer "type" from JSON; a missing key and the field default both give 1, and null
 * input changes nothing.
 */
package com.melnodex.child.story.config;

import com.melnodex.core.utils.JsonUtils2;
import org.json.JSONObject;

public class TimeLimitConfig {
    public int type = 1;

    public void parse(JSONObject obj) {
        if (obj == null) {
            return;
        }
        type = JsonUtils2.getInt(obj, "type", 1);
    }
}
