package com.melnodex.child.story.config;

/**
 * 广告平台；服务器配置用数字表示：1 广点通(GDT)，2 穿山甲(TT)，3 华为(HW)，4 百度(BD)。
 */
public enum AdPlatform {
    GDT(1),
    TT(2),
    HW(3),
    BD(4);

    private final int code;

    AdPlatform(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * An unknown code gives TT, the default the slot configs start with.
     */
    public static AdPlatform getPlt(int code) {
        // Any code outside 1..4 falls back to TT, so a bad server value never yields null.
        for (AdPlatform p : values()) {
            if (p.code == code) {
                return p;
            }
        }
        return TT;
    }
}
