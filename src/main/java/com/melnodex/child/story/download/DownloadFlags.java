/*
 * Treats download flags as bits: Cache is 1 and Download is 2, and CAndD is 3, meaning both.
 * getIns(Set) ORs the members together and maps the result back through getIns(int), so {Cache,
 * Download} gives 1|2 = 3, which is CAndD. contains and getFlags test bits the same way, so CAndD
 * contains all three constants.
 */
package com.melnodex.child.story.download;

import java.util.EnumSet;
import java.util.Set;

public enum DownloadFlags {
    Cache(1), // 缓存，cache标识指示这是一个缓存操作
    Download(2),// 下载，Download标识是一个下载操作
    CAndD(3);// Cache & Download

    private int value;

    DownloadFlags(int value) {
        this.value = value;
    }

    public static DownloadFlags getIns(int value) {
        if (value == Cache.value)
            return Cache;
        else if (value == Download.value)
            return Download;
        else if (value == CAndD.value)
            return CAndD;

        // Any value other than 1, 2 or 3 lands here, including the 0 that an empty set produces.
        return Download;
    }

    static public DownloadFlags getIns(Set<DownloadFlags> flags) {
        int value = 0;
        for (DownloadFlags flag : flags) {
            value |= flag.getValue();
        }
        return DownloadFlags.getIns(value);
    }

    public boolean contains(DownloadFlags flags) {
        int value = flags.getValue();
        // True only when every bit of the argument is set here: for Download (2), 2 & 1 = 0 gives
        // false and 3 & 1 = 1 gives true.
        return (this.value & value) == value;
    }

    public EnumSet<DownloadFlags> getFlags() {
        EnumSet<DownloadFlags> set = EnumSet.noneOf(DownloadFlags.class);
        for (DownloadFlags flags : DownloadFlags.values()) {
            int v = flags.getValue();
            if ((value & v) == v) {
                set.add(flags);
            }
        }
        return set;
    }

    public int getValue() {
        return value;
    }
}
