package com.melnodex.child.story.data.user;

/**
 * 性别（用户与宝宝）；服务器用 1 表示男，0 表示女。
 */
public enum Gender {
    /**
     * Ordinals are the reverse of the server codes: MALE is 0 here but 1 on the server.
     */
    MALE,
    FEMALE
}
