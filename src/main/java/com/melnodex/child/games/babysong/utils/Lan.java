package com.melnodex.child.games.babysong.utils;

/**
 * The content languages the app offers; getValue is the code sent as lang= on list requests.
 */
public enum Lan {
    ZH("zh"),
    EN("en"),
    /**
     * The request code is "id", while Java's Locale names Indonesian "in"; LanUtils.toLocale uses
     * the latter.
     */
    IN("id");

    private final String value;

    Lan(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The language of a code (zh, en, id; "in" is the old code for id); null when unknown. */
    public static Lan parse(String code) {
        if (code == null) {
            return null;
        }
        for (Lan lan : values()) {
            if (lan.value.equalsIgnoreCase(code)) {
                return lan;
            }
        }
        // The loop above only matches "id", so the old "in" code is mapped here.
        return "in".equalsIgnoreCase(code) ? IN : null;
    }
}
