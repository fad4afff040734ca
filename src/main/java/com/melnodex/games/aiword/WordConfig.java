package com.melnodex.games.aiword;

/** The picture-book part's settings: days of VIP given on a first sign-in (0: none) and the QQ group of its help. */
public class WordConfig {

    /**
     * One shared instance; the field defaults hold until something overwrites them.
     */
    public static WordConfig config = new WordConfig();

    public int firstvip = 0;
    public String qq_group_key = "";
}
