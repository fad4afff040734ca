package com.melnodex.games.aiword.ui.model;

import android.os.SystemClock;

/**
 * Token保存类
 */
public class BosToken {
    public String token; // sts token
    public String ak;
    public String sk;

    public long startTime; // 保存开始的 elapsed realtime
    public int duration;   // 有效时长(秒), startTime + duration 之后过期
    public Status status;

    // 是否仍在有效期内
    public boolean isValid(){
        // Elapsed seconds since startTime, truncated by integer division; elapsedRealtime keeps
        // counting in deep sleep and is unaffected by clock changes.
        long curOffset = (SystemClock.elapsedRealtime() - startTime) / 1000;

        // Treated as expired 100 s early, e.g. duration 3600 is valid only while 0 < offset <
        // 3500; offset 0 (the first second) also counts as invalid.
        return ((curOffset < duration - 100) && (curOffset > 0));
    }
}
