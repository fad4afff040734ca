/*
 * Reads three on/off switches from JSON, where only the integer 1 counts as on.
 */
package com.melnodex.child.story.config;

import com.melnodex.core.utils.JsonUtils2;
import org.json.JSONObject;

public class AdSwitchConfig {
    public boolean enable = false;
    public boolean splash = false;
    public boolean banner = false;
    /**
     * A null object leaves all three values unchanged; otherwise each key is read with 0 as its
     * default, so an absent key turns that switch off.
     */
    public void parse(JSONObject obj) {
        if (obj == null) {
            return;
        }
        enable = JsonUtils2.getInt(obj, "enable",0) == 1;
        splash = JsonUtils2.getInt(obj, "splash",0) == 1;
        banner = JsonUtils2.getInt(obj, "banner",0) == 1;
    }
}
