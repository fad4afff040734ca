package com.melnodex.child.story.lyric;

/**
 * Turns the text of one lyric file into a LyricSource; LrcParser reads .lrc, LrcxParser .lrcx.
 */
public interface LyricParser {

    /**
     * Returns null for empty text.
     */
    LyricSource parse(String text);
}
