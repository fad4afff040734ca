package com.melnodex.child.story.thirdparty.cocos;

/**
 * Settings a cocos game reads from the native side when it starts: the folder the game was
 * unpacked to, the product (source channel) string and the VIP state. CocosGameActivity sets them
 * before the engine loads the game; they stay until the next game sets them again.
 */
public class CocosHelper {
    /**
     * Static, so every CocosHelper instance writes the same settings; volatile so the engine's
     * thread sees the latest values.
     */
    private static volatile String dirPath = "";
    private static volatile String prodStr = "";
    private static volatile int vip;

    /** Folder holding the game's files. */
    public void setDirPath(String path) {
        // null is stored as "".
        dirPath = path == null ? "" : path;
    }

    /** Where the game was opened from. */
    public void setProdStr(String prod) {
        prodStr = prod == null ? "" : prod;
    }

    /** 1 for a member, 0 for not. */
    public void setVip(int state) {
        // Stored as given, without a range check.
        vip = state;
    }
}
