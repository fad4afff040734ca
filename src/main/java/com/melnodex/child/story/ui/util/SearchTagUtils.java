/*
 * Maps a numeric search source code to a tag string, returning "search" for any code not listed.
 */
package com.melnodex.child.story.ui.util;

public class SearchTagUtils {
    public static String getSearchKey(int source) {
        // This fallback is kept whenever no case matches, including negative or unknown codes.
        String key = "search";
        switch (source) {
            case 29:
                key = "search_hotkey";
                break;
            case 32:
                key = "search_input";
                break;
            case 34:
                key = "search_tips";
                break;
            case 31:
                key = "search_history";
                break;
            case 30:
                key = "search_push";
                break;
        }
        return key;
    }
}
