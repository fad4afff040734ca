package com.melnodex.child.story.data;

public enum SourceType {

    /**
     * Constructor argument i becomes a bit flag, 1 << i: Melnodex 1, Iqiyi 2, Youku 4, Web 8, Other
     * 16. Values can be OR'ed into a mask.
     */
    Melnodex("melnodex", 0), Web("web", 3), Iqiyi("iqiyi", 1), Youku(
            "youku", 2), Other("other", 4);

    private String mCode;
    private int mCodeInt = 0;

    private SourceType(String code, int i) {
        this.mCode = code;
        mCodeInt = 1 << i;
    }

    /**
     * Unknown or null codes fall back to Melnodex.
     */
    public static SourceType parse(String code) {
        if ("youku".equals(code)) {
            return Youku;
        } else if ("web".equals(code)) {
            return Web;
        } else if ("iqiyi".equals(code)) {
            return Iqiyi;
        } else if ("other".equals(code)) {
            return Other;
        } else {
            return Melnodex;
        }
    }

    public String getCode() {
        return mCode;
    }

    public int getCodeInt() {
        return mCodeInt;
    }


}
