package com.melnodex.base.io;

import java.io.File;

/**
 * Joins folder and file names into a path with exactly one separator between the parts,
 * whether or not the folder ends with one.
 */
public final class PathUtils {
    private PathUtils() {
    }

    public static String join(String dir, String name) {
        if (dir == null || dir.length() == 0) {
            return name;
        }
        if (name == null || name.length() == 0) {
            return dir;
        }
        boolean dirEnds = dir.endsWith(File.separator);
        boolean nameStarts = name.startsWith(File.separator);
        // Only one separator is removed. join("a/", "/b") and join("a", "b") both give "a/b", but
        // "a//" keeps both of its separators.
        if (dirEnds && nameStarts) {
            return dir + name.substring(1);
        }
        if (dirEnds || nameStarts) {
            return dir + name;
        }
        return dir + File.separator + name;
    }

    public static String combine(String dir, String name) {
        return join(dir, name);
    }
}
