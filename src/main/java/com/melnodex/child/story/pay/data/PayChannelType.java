package com.melnodex.child.story.pay.data;

/**
 * The payment providers. The constant's name is what the pay server receives as channel=.
 */
public enum PayChannelType {
    Ali,
    Wx;

    /**
     * Reads a channel name as the buy page sends it ("ali" or "wx", in any case); null when the
     * text is empty or names no channel, so the user is asked to pick one.
     */
    public static PayChannelType parse(String name) {
        if (name == null) {
            return null;
        }
        for (PayChannelType type : values()) {
            // Whitespace is trimmed and case ignored, so " WX " gives Wx.
            if (type.name().equalsIgnoreCase(name.trim())) {
                return type;
            }
        }
        return null;
    }
}
