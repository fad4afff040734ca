/*
 * Maps login platforms between the enum, the integer codes used in JSON and Parcels, and short
 * lowercase names. parse(String) ignores case and returns UNKNWON for anything unrecognised, while
 * parse(int) returns null for codes outside 0 to 3.
 */
package com.melnodex.child.story.data.user;

import com.melnodex.core.utils.StringUtils;

public enum Platform {
    UNKNWON(0), QQ(1), WEIXIN(2), HW(3);

    private int mCode;

    Platform(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    public static Platform parse(String name) {
        if (StringUtils.isEmpty(name))
            return UNKNWON;
        name = name.toLowerCase();
        switch (name) {
            case "qq":
                return QQ;
            case "wx":
                return WEIXIN;
            case "hw":
                return HW;
            default:
                return UNKNWON;
        }
    }

    public static Platform parse(int code) {
        switch (code) {
            case 0:
                return UNKNWON;
            case 1:
                return QQ;
            case 2:
                return WEIXIN;
            case 3:
                return HW;
        }
        return null;
    }

    /**
     * Gives the short names parse(String) accepts, so each value round-trips; UNKNWON gives
     * "unknown".
     */
    public String toString() {
        switch (mCode) {
            case 1:
                return "qq";
            case 2:
                return "wx";
            case 3:
                return "hw";
            default:
                return "unknown";
        }
    }
}
