package com.melnodex.games.aiword.db;

import com.melnodex.base.utils.PrefUtils;

/** The furthest step each user reached in each picture book, kept on the device. */
public class ReadProgressDao {

    /**
     * One key per user and book, so users on one device keep separate steps.
     */
    private static String key(String uid, long bid) {
        return "aiword_step_" + uid + "_" + bid;
    }

    public static int getStep(String uid, long bid) {
        // 0 when nothing was saved yet.
        return PrefUtils.getInt(key(uid, bid), 0);
    }

    public static void saveStep(String uid, long bid, int step) {
        PrefUtils.putInt(key(uid, bid), step);
    }
}
