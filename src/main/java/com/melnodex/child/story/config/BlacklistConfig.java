/*
 * Answers whether the app's UMENG_CHANNEL is allowed, using an enable switch and a pipe-separated
 * channel blacklist read from JSON.
 */
package com.melnodex.child.story.config;

import java.util.HashSet;

import com.melnodex.child.story.AppEnvironment;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;
import org.json.JSONObject;

/**
 * 渠道黑名单配置
 */
public class BlacklistConfig {
    private boolean enabled = false;
    private HashSet<String> blacklist = new HashSet<>();


    /**
     * Always false while the switch is off; when on, an empty channel is allowed, otherwise only
     * an unlisted one, e.g. list {a, b} with channel c gives true.
     */
    public boolean isAllowedChannel() {
        return enabled && (
            StringUtils.isEmpty(AppEnvironment.UMENG_CHANNEL)
                || !blacklist.contains(AppEnvironment.UMENG_CHANNEL)
        );
    }

    /**
     * Entries are added to the existing set; a missing or empty "blacklist" value adds nothing,
     * and "a|b" adds a and b.
     */
    public void parse(JSONObject obj) {
        if (obj == null) {
            return;
        }
        enabled = 1 == JsonUtils2.getInt(obj, "enable", 0);
        String enableMulti = JsonUtils2.getString(obj, "blacklist", "");
        if (!StringUtils.isEmpty(enableMulti)) {
            // The bar is escaped because split takes a regex, in which a bare | matches the empty
            // string and splits between every character.
            String[] enableSplit = enableMulti.split("\\|");
            if (enableSplit != null) {
                for (String name : enableSplit) {
                    blacklist.add(name);
                }
            }
        }
    }
}
