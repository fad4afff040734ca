/*
 * Nine fixed entry-type values, compared with == or used in switch statements.
 */
package com.melnodex.child.story.util;

/**
 * 进入类型
 */
public enum EntryType {
    Normal, Audio, His, Search, Outer, Game, Star, Radio, Floating
}
