package com.melnodex.base.io;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * The maker's file helpers by path: existence, sizes, folder checks, moving whole folders, and
 * size texts ("12.5M"). Where the program's own com.melnodex.child.story.util.FileUtils already
 * does the same work (delete, list by pattern, read and write text, move a file), these pass the
 * call on to it, so both names behave the same.
 */
public final class FileUtils {
    /**
     * These are binary units: 1 K = 1024 bytes and 1 M = 1,048,576 bytes.
     */
    private static final long KB = 1024L;
    private static final long MB = KB * 1024L;
    private static final long GB = MB * 1024L;

    private FileUtils() {
    }

    public static boolean exists(String path) {
        return com.melnodex.child.story.util.FileUtils.fileExists(path);
    }

    /**
     * This is the same as exists under another name, as findMatchingFiles and formatFileSize are
     * for their neighbours.
     */
    public static boolean isExist(String path) {
        return exists(path);
    }

    /** The file's length in bytes; 0 when it does not exist. */
    public static long getFileSize(String path) {
        return com.melnodex.child.story.util.FileUtils.getFileLength(path);
    }

    /** Deletes the file, or the folder with everything in it. */
    public static boolean delete(String path) {
        return com.melnodex.child.story.util.FileUtils.deleteRecursively(path);
    }

    /**
     * The files in dir whose names match regex and not notRegex (may be null); null when there is
     * no such folder.
     */
    public static File[] findFiles(String dir, String regex, String notRegex) {
        return com.melnodex.child.story.util.FileUtils.listFilesByRegex(dir, regex, notRegex);
    }

    public static File[] findMatchingFiles(String dir, String regex, String notRegex) {
        return findFiles(dir, regex, notRegex);
    }

    /** Moves the file, replacing the target when replace is true. */
    public static boolean moveFile(String srcPath, String dstPath, boolean replace) {
        return com.melnodex.child.story.util.FileUtils.moveFileByPath(srcPath, dstPath, replace);
    }

    /** The file's text, or null when it can't be read. */
    public static String readText(String path) {
        return com.melnodex.child.story.util.FileUtils.readTextFile(path);
    }

    public static boolean writeText(String path, String text) {
        return com.melnodex.child.story.util.FileUtils.writeText(path, text);
    }

    /**
     * Moves everything in fromDir into toDir, merging with what is there (a file of the same name
     * is replaced), then removes fromDir. Does nothing when fromDir is missing.
     */
    public static boolean moveDir(String fromDir, String toDir) {
        File from = new File(fromDir);
        if (!from.isDirectory()) {
            return false;
        }
        File to = new File(toDir);
        // An existing toDir is reused, so its other files stay.
        if (!to.isDirectory() && !to.mkdirs()) {
            return false;
        }
        boolean ok = true;
        File[] children = from.listFiles();
        if (children != null) {
            for (File child : children) {
                File target = new File(to, child.getName());
                if (child.isDirectory()) {
                    // The &= keeps moving the remaining children after a failure.
                    ok &= moveDir(child.getPath(), target.getPath());
                } else {
                    ok &= moveFile(child.getPath(), target.getPath(), true);
                }
            }
        }
        // fromDir is deleted only when every child moved. Otherwise the leftovers stay there and
        // false is returned.
        return ok && delete(fromDir);
    }

    /** The total length of the files under the folder (or of the file itself). */
    public static long getDirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Folders add nothing themselves; only file lengths count.
                size += getDirSize(child);
            }
        }
        return size;
    }

    /** True for an existing folder that the app may write to. */
    public static boolean isValidDir(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File dir = new File(path);
        // canWrite only looks at the folder's permissions. isWritableDir checks by actually making
        // a file.
        return dir.isDirectory() && dir.canWrite();
    }

    /** True when a file can really be made in the folder (tried with a probe file). */
    public static boolean isWritableDir(String path) {
        if (!isValidDir(path)) {
            return false;
        }
        // The nanoTime suffix makes a clash with an existing file unlikely. createNewFile returns
        // false rather than touching a file that is already there.
        File probe = new File(path, ".probe_" + System.nanoTime());
        try {
            if (probe.createNewFile()) {
                probe.delete();
                return true;
            }
        } catch (IOException e) {
            // not writable
        }
        return false;
    }

    /** A size as short text: "512B", "12.5K", "3.2M", "1.25G"; "" for nothing (0 or less). */
    public static String formatSize(long size) {
        if (size <= 0) {
            return "";
        }
        if (size < KB) {
            return size + "B";
        }
        if (size < MB) {
            // This uses the default locale, so the decimal mark may be a comma ("1,5K"). For
            // example, 1536 gives "1.5K" and 5,000,000 gives "4.8M".
            return String.format(Locale.getDefault(), "%.1fK", size * 1.0 / KB);
        }
        if (size < GB) {
            return String.format(Locale.getDefault(), "%.1fM", size * 1.0 / MB);
        }
        return String.format(Locale.getDefault(), "%.2fG", size * 1.0 / GB);
    }

    public static String formatFileSize(long size) {
        return formatSize(size);
    }

    /** The MD5 of the text as 32 hex digits. */
    public static String hash(String text) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] digest = md5.digest(text.getBytes("UTF-8"));
        // BigInteger drops leading zero bytes, and %032x pads them back so the text is always 32
        // digits. Null text throws NullPointerException.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
