/*
 * Reports whether bit 1 of banList is set on either of two beans, with a null bean counting as
 * unset.
 */
package com.melnodex.child.story.ui.util;

import com.melnodex.child.story.data.CommonBean;

public class DownloadChecker {
    private static final int FLAG_FIRST = 1;
    private static final int FLAG_SECOND = 2;

    /**
     * Example: p = 3 returns true and p = 2 returns false, because only FLAG_FIRST is tested.
     */
    public static boolean isFlagSet(int p) {
        return ((p & FLAG_FIRST) != 0);
    }

    public static boolean hasFlagInEither(CommonBean a, CommonBean b) {
        int l = (a != null && isFlagSet(a.banList)) ? 1 : 0;
        int r = (b != null && isFlagSet(b.banList)) ? 1 : 0;
        return l != 0 || r != 0;
    }
}
