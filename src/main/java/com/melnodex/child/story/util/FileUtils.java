/*
 * Static helpers for the app's file and storage work: listing a directory by suffix, regex or
 * wildcard, and copying, moving, deleting, reading and writing files. They also parse names and
 * extensions out of paths, and read free and total space on internal and external storage through
 * StatFs. Most methods report failure with null, false, 0 or -1 rather than throwing. Higher-level
 * helpers build on lower ones: listFiles goes through listFilesWithSuffix, moveFile falls back on
 * copyFile and deleteRecursively, and the read and write helpers share readBytes and writeBytes.
 * isDownloadSpaceEnough relies on getAvailableExternalSize, and two methods total the size of
 * played-story temp files and of a data directory through the app's database and path managers.
 */
package com.melnodex.child.story.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.download.DownloadPaths;

import history.StoryRecord;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtils {
    private final static String SPACE_TAG = "file_space";

    /**
     * list the files by name with the specified suffix
     * 
     * @param suffixArray if the suffixes are null or length is 0, it list all the
     *            files
     * @return null if dir is not a directory
     */
    public static File[] listFilesWithSuffix(final String dir, final String[] suffixArray) {
        // Returns null both for a path that is not a directory and, through listFiles, on an I/O
        // error, so callers must null-check the array.
        File rootDir = new File(dir);
        if (!rootDir.isDirectory()) {
            return null;
        }

        // With no suffixes the filter stays null, and listFiles(null) accepts every entry,
        // directories included; listFiles below relies on this to list everything.
        FilenameFilter filter = null;
        if (null != suffixArray && suffixArray.length > 0) {
            filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    if (TextUtils.isEmpty(name)) {
                        return false;
                    }
                    for (String suffix : suffixArray) {
                        // Only the entry name is lower-cased (with the default locale) and each
                        // suffix is compared as given, so suffixes are expected in lower case:
                        // ".mp3" matches "Song.MP3".
                        String fileName = name.toLowerCase(Locale.getDefault());
                        if (fileName.endsWith(suffix)) {
                            return true;
                        }
                    }

                    return false;
                }
            };
        }
        return rootDir.listFiles(filter);
    }

    /**
     * list the files in the specified directory
     * 
     * @param dir if dir string is null or empty, listFilesByRegex return null.
     * @param regex if regex string is null. listFilesByRegex return null.
     * @param notContainRegex if notContainRegex is null or length is 0. exclude nothing.
     * @return null when the input value is invalid. NullPointException could't not throws
     */
    public static File[] listFilesByRegex(final String dir, final String regex,
            final String notContainRegex) {
        // String.matches anchors at both ends, so regex and notContainRegex must match the whole
        // file name; an entry is kept when it matches regex and, if an exclusion is given, does
        // not match that.
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(regex)) {
            return null;
        }

        File rootDir = new File(dir);
        if (!rootDir.isDirectory()) {
            return null;
        }

        File[] ret = rootDir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                if (filename == null || "".equals(filename)) {
                    return false;
                }

                // An invalid pattern throws PatternSyntaxException for every entry, which is
                // caught here, so a bad regex yields an empty array rather than an exception.
                try {
                    if (filename.matches(regex)) {
                        if ((notContainRegex == null) || (notContainRegex.length() == 0)) {
                            return true;
                        } else {
                            return !filename.matches(notContainRegex);
                        }
                    }
                    return false;

                } catch (Exception e) {
                    return false;
                }
            }
        });

        return ret;
    }

    public static File[] listFilesByWildcard(final String rootDirectory, final String wildcard) {
        if (TextUtils.isEmpty(rootDirectory) || TextUtils.isEmpty(wildcard)) {
            return null;
        }

        // Builds an anchored regex: ? becomes one character, * any run, and each run of other
        // characters is wrapped in \Q...\E so dots and other regex symbols are taken literally.
        // For example "a*.mp3" becomes ^\Qa\E.*\Q.mp3\E$.
        StringBuilder patternTmp = new StringBuilder("^");
        // Tracks whether a \Q quote is open, so that a \E is emitted before the next wildcard and
        // once more at the end.
        boolean preIsEscapeChr = false;
        // convert wildcard to regex
        for (int i = 0; i < wildcard.length(); i++) {
            char chr = wildcard.charAt(i);
            if (!preIsEscapeChr) {
                if (chr == '?') {
                    patternTmp.append('.');
                } else if (chr == '*') {
                    patternTmp.append(".*");
                } else {
                    patternTmp.append("\\Q");
                    patternTmp.append(chr);
                    preIsEscapeChr = true;
                }
            } else {
                if (chr == '?' || chr == '*') {
                    patternTmp.append("\\E");
                    if (chr == '?') {
                        patternTmp.append('.');
                    } else {
                        patternTmp.append(".*");
                    }
                    preIsEscapeChr = false;
                } else {
                    patternTmp.append(chr);
                }
            }
        }
        // Closes a quote still open at the end, as for the trailing ".mp3" in the example above.
        if (preIsEscapeChr) {
            patternTmp.append("\\E");
        }
        patternTmp.append('$');
        // The pattern is tested against rootDirectory's own entries only, not its subdirectories;
        // no match, a missing directory and any exception all give null, not an empty array.
        try {
            Pattern pattern = Pattern.compile(patternTmp.toString());
            ArrayList<File> matchedFiles = listMatchingFiles(new File(rootDirectory), pattern);
            if (null == matchedFiles || matchedFiles.size() == 0) {
                return null;
            }
            File[] result = new File[matchedFiles.size()];
            matchedFiles.toArray(result);
            return result;
        } catch (Exception e) {

        }

        return null;
    }

    public static String getFileNameFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = path;
        // The text after the last separator is taken only when that separator is neither the first
        // nor the last character: "/sdcard/a.mp3" gives "a.mp3", while "/a.mp3", "dir/" and a path
        // without separators come back unchanged.
        int pos = path.lastIndexOf(File.separator);
        if (pos > 0 && pos != path.length() - 1) {
            name = path.substring(pos + 1, path.length());
        }
        return name;
    }

    public static long getAvailableInternalSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = null;
        try {
            stat = new StatFs(path.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        // getBlockSize and getAvailableBlocks return int; storing them in long first makes the
        // multiplication long, so large volumes do not overflow.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // might not all available
        long ret = blockSize * availableBlocks - 5 * 1024 * 1024;
        return ret;
    }

    public static long getTotalInternalSize() {
        File rootFile = Environment.getDataDirectory();
        StatFs stat = null;
        try {
            stat = new StatFs(rootFile.getPath());
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        // The cast makes the multiplication long; two int values would otherwise be multiplied in
        // int and overflow on volumes of 2 GB or more.
        return (long) stat.getBlockSize() * stat.getBlockCount();
    }

    public static long getTotalExternalSize() {
        // Both a state that cannot be read and unmounted storage give 0, so 0 does not tell a
        // failure apart from absent media.
        String exStorage = Environment.MEDIA_UNMOUNTED;
        try {
            exStorage = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        if (Environment.MEDIA_MOUNTED.equals(exStorage)) {
            File rootFile = Environment.getExternalStorageDirectory();
            StatFs stat = null;
            try {
                stat = new StatFs(rootFile.getPath());
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
            long blockSize = stat.getBlockSize();
            long blockCount = stat.getBlockCount();
            return blockSize * blockCount;
        }
        return 0;
    }

    public static boolean fileExists(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists();
    }

    public static boolean isExternalStorageMounted() {
        String exStorage = Environment.MEDIA_UNMOUNTED;
        try {
            exStorage = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (Environment.MEDIA_MOUNTED.equals(exStorage)) {
            return true;
        }
        return false;
    }

    public static boolean ensureDirectory(String dirPath) {
        File outputDir = new File(dirPath);
        // Succeeds when the directory already exists or mkdirs creates it along with any missing
        // parents; a regular file at that path makes mkdirs fail and the method return false.
        if (outputDir.exists() && outputDir.isDirectory()) {
            return true;
        }
        return outputDir.mkdirs();
    }

    public static boolean preallocateFile(String filePath, long size) {
        try {
            RandomAccessFile randomAccessFile;
            // Mode "rw" creates the file if it is absent; setLength then grows or truncates it to
            // size, and the finally closes the handle even when setLength throws.
            randomAccessFile = new RandomAccessFile(filePath, "rw");
            try {
                randomAccessFile.setLength(size);
            } finally {
                randomAccessFile.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean createFileSafely(File file) {
        if (file != null) {
            try {
                // Any existing file is deleted first so the result is a fresh empty file; a true
                // result means only that no IOException was thrown.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                return true;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    public static String sanitizeFileName(String name) {
        if (name == null || name.length() <= 0) {
            return name;
        }
        // Each backtick, backslash, listed punctuation mark, middle dot, double quote, dot or
        // whitespace character becomes "_", so "my story.mp3" becomes "my_story_mp3"; null and
        // empty names are returned as they are.
        String reg = "[`\\\\~!@#\\$%\\^&\\*+=\\|\\{\\}:;\\,/\\.<>\\?·\\s\"]";
        Pattern p = java.util.regex.Pattern.compile(reg);
        Matcher matcher = p.matcher(name);
        return matcher.replaceAll("_").trim();
    }

    /**
     * Recursively delete everything in a directory.
     */
    public static boolean deleteRecursively(String paths) {
        // An empty path, or one that no longer exists, counts as already deleted and gives true.
        if (TextUtils.isEmpty(paths)) {
            return true;
        }
        File fileOrDirectory = new File(paths);
        if (!fileOrDirectory.exists()) {
            return true;
        }

        if (fileOrDirectory.isDirectory()) {
            // list() can return null on an I/O error; the directory is then reported as not deleted.
            String[] subPathList = fileOrDirectory.list();
            if (subPathList == null) {
                return false;
            }
            // Children are removed depth first before the directory itself, since File.delete
            // fails on a non-empty directory; the first child that cannot be deleted stops the
            // walk and leaves the rest in place.
            for (String subPath : subPathList) {
                if (!deleteRecursively(paths + File.separator + subPath)) {
                    return false;
                }
            }
        }
        return fileOrDirectory.delete();
    }

    public static boolean deleteFilesNotEndingWith(String path, String endWith) {
        // Each entry whose absolute path does not end with endWith is deleted; subdirectories that
        // are not empty survive because File.delete fails on them. The method returns true
        // whatever happens, including when path is not a directory.
        File[] files = listFiles(path);
        if (files != null) {
            for (File file : files) {
                if (!file.getAbsolutePath().endsWith(endWith)) {
                    file.delete();
                }
            }
        }
        return true;
    }

    public static boolean copyFile(File src, File dst) {
        if (!src.exists()) {
            return false;
        }
        // The destination is removed up front, so a failed copy never leaves the old dst in place.
        if (dst.exists()) {
            dst.delete();
        }
        byte[] buffer;
        try {
            // A 1 KB buffer; failing to allocate it is reported as false instead of propagating
            // the OutOfMemoryError.
            buffer = new byte[1024];
        } catch (OutOfMemoryError e) {
            return false;
        }
        boolean result = false;
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            try {
                in = new FileInputStream(src);
                out = new FileOutputStream(dst);
                while (true) {
                    int len = in.read(buffer);
                    if (len == -1) {
                        break;
                    }
                    out.write(buffer, 0, len);
                }
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException ee) {
                }
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException ee) {
                }
            }
            // Reached only when opening, every read and every write succeeded; any exception there
            // jumps to the catch and leaves result false, while errors from close are swallowed
            // above.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A partial or empty dst from a failed copy is deleted so callers do not see a truncated
        // file.
        if (!result) {
            dst.delete();
        }
        return result;
    }

    public static boolean copyFileByPath(String srcPath, String dstPath) {
        return copyFile(new File(srcPath), new File(dstPath));
    }

    /**
     * Moves without forcing a copy, so a plain rename is tried first.
     */
    public static boolean moveFileByPath(String srcPath, String dstPath, boolean force) {
        return moveFile(srcPath, dstPath, force, false);
    }

    /**
     * Renames the file, or copies it and then deletes srcPath when renaming is not possible.
     * 
     * @param forceOverlay if the file was exist, overlay it if true;otherwise fail
     * @param forceCopy skip renaming and always copy
     * @return false when it failed.
     */
    public static boolean moveFile(String srcPath, String dstPath, boolean forceOverlay,
            boolean forceCopy) {
        File srcFile = new File(srcPath);
        if (!srcFile.exists()) {
            return false;
        }

        File dstFile = new File(dstPath);
        if (dstFile.exists() && !forceOverlay) {
            return false;
        }
        // Reached with an existing destination only when forceOverlay is true; it is deleted
        // before the rename or copy.
        if (dstFile.exists()) {

            dstFile.delete();
        }

        boolean ret = false;
        if (!forceCopy) {
            ret = srcFile.renameTo(dstFile);
        }
        // renameTo returns false when it cannot move the file, for example across file systems;
        // copy and delete is then the fallback, and the source is removed only after a successful
        // copy, so a failed move leaves srcPath in place.
        if (!ret) {
            ret = copyFile(srcFile, dstFile);
            if (ret) {
                deleteRecursively(srcPath);
            }
        }
        return ret;
    }

    private static ArrayList<File> listMatchingFiles(File file, Pattern pattern) {
        if (null == file) {
            return null;
        }
        // null comes back when nothing was collected: a null file, a file whose name does not
        // match, an empty or unreadable directory, or a path that is neither. A directory with
        // entries but no match gives an empty list.
        ArrayList<File> result = null;
        if (file.isFile()) {
            Matcher matcher = pattern.matcher(file.getName());
            if (matcher.matches()) {
                result = new ArrayList<File>();
                result.add(file);
            }
        } else {
            // Only the directory's immediate entries are tested, files and subdirectories alike;
            // nothing is searched recursively.
            if (file.isDirectory()) {
                File[] subFiles = file.listFiles();
                if (subFiles != null && subFiles.length > 0) {
                    result = new ArrayList<File>();
                    for (File subFile : subFiles) {
                        Matcher matcher = pattern.matcher(subFile.getName());
                        if (matcher.matches()) {
                            result.add(subFile);
                        }
                    }
                }
            }
        }

        return result;
    }

    public static String readTextFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File f = new File(path);
        byte[] bData = readBytes(f);
        if (bData == null) {
            return null;
        } else {
            // Bytes are decoded with the platform default charset; a missing or unreadable file
            // gives null.
            return new String(bData);
        }
    }

    public static String readTextFileWithCharset(String path, String charset) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(charset)) {
            return null;
        }

        File f = new File(path);
        byte[] bData = readBytes(f);
        if (bData == null) {
            return null;
        } else {
            try {
                // An unknown charset name is caught and reported as null, the same as a read
                // failure.
                return new String(bData, charset);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static byte[] readBytes(File file) {
        if (!file.exists()) {
            return null;
        }

        try {
            FileInputStream in = new FileInputStream(file);
            try {
                // The buffer is sized from available() and filled by a single read call; any
                // Throwable, including OutOfMemoryError for a large file, is caught and gives
                // null.
                byte[] bData = new byte[in.available()];
                in.read(bData);
                return bData;
            } finally {
                in.close();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] readBytesFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        return readBytes(new File(path));
    }

    public static boolean writeBytes(File file, byte[] bytes) {
        try {
            // createNewFile makes the file if needed and does nothing if it exists;
            // FileOutputStream then truncates it, so the file ends up holding exactly bytes. A
            // missing parent directory makes createNewFile throw, giving false.
            file.createNewFile();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean writeText(String filePath, String text) {
        if (TextUtils.isEmpty(filePath) || null == text) {
            return false;
        }
        try {
            File file = new File(filePath);
            // Text is encoded with the platform default charset; an empty path or null text gives
            // false without touching the disk.
            return writeBytes(file, text.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    public static long getAvailableExternalSize() {
        // Returns 0 when storage is unmounted or its state cannot be read, and -1 when StatFs
        // fails. Otherwise it returns free bytes less the same 5 MB margin as the internal
        // variant, which can be negative.
        long availableExternalSize = 0;
        String exStorage = Environment.MEDIA_UNMOUNTED;
        try {
            exStorage = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        if (Environment.MEDIA_MOUNTED.equals(exStorage)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = null;
            try {
                stat = new StatFs(path.getPath());
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // might not all available
            availableExternalSize = blockSize * availableBlocks - 5 * 1024 * 1024;
        }
        return availableExternalSize;
    }

    public static String getAvailableExternalSizeText() {
        String availableExternalSize = "";
        // Unlike getAvailableExternalSize, no margin is subtracted here. Any exception or
        // unmounted storage gives an empty string, and the text comes from the base library's
        // formatSize.
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                long tmp = blockSize * availableBlocks;
                availableExternalSize = com.melnodex.base.io.FileUtils.formatSize(tmp);
            }
        } catch (Exception e) {
        }
        return availableExternalSize;
    }

    public static ArrayList<File> listSubDirectories(String path) {
        // Returns an empty list, never null, when path is not a directory or cannot be listed;
        // only direct child directories are collected.
        ArrayList<File> dirs = new ArrayList<File>();
        File parent = new File(path);
        if (parent.isDirectory()) {
            File[] subFiles = parent.listFiles();
            if (subFiles != null) {
                for (int i = 0; i < subFiles.length; ++i) {
                    File subFile = subFiles[i];
                    if (subFile.isDirectory()) {
                        dirs.add(subFile);
                    }
                }
            }
        }

        return dirs;
    }

    /**
     * 获得听过故事的大小
     */
    public static long getDownloadedCacheSize() {
        List<StoryRecord> list = DatabaseManager.getInstance().getHistoryHelper().getAllRecords();
        long size = 0;
        if (null == list || list.size() == 0) {
            return size;
        }

        // Each history record is turned into a CommonBean to find its media extension and the temp
        // download path for the id "<tableId>-0", e.g. "42-0" for tableId 42; records whose file
        // no longer exists add nothing.
        for (StoryRecord sr : list) {
            CommonBean rc = StoryRecord.toCommonBean(sr);
            String fExtName = StoryLocalManager.getInstance().getMediaExtension(rc);
            String path = DownloadPaths.getTempFilePath(rc.tableId + "-0", fExtName);
            File file = new File(path);

            if (file.exists()) {
                size += file.length();
            }
        }
        return size;
    }

    public static long getCacheDirSize() {
        File cacheDir = new File(DataPathManager.getPath(2));
        return com.melnodex.base.io.FileUtils.getDirSize(cacheDir);
    }

    /**
     * Get the extension of a file name without the dot, like "png" or "jpg".
     * 
     * @param name
     * @return Extension without the dot("."); "" if there is no extension;
     */
    public static String getFileExtension(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        String ext = name;
        // lastIndexOf picks the final dot, so "a.tar.gz" gives "gz", ".hidden" gives "hidden" and
        // a trailing dot as in "name." gives "".
        int period = ext.lastIndexOf(".");
        if (period == -1) {
            return "";
        }

        ext = ext.substring(period + 1, ext.length());
        if (TextUtils.isEmpty(ext)) {
            return "";
        }

        return ext;
    }

    /**
     * 将文件路径进行处理，去除路径&扩展名
     */
    public static String getFileBaseNameFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = path;
        int pos = path.lastIndexOf(File.separator);
        // The separator rule is the same as in getFileNameFromPath, and the name then goes through
        // removeExtension. "/x/song.mp3" gives "song", a dotless name such as "/x/song" gives "",
        // and a path that the rule leaves unchanged, such as "/song.mp3", keeps its extension.
        if (pos > 0 && pos != path.length() - 1) {
            name = path.substring(pos + 1, path.length());
            name = removeExtension(name);
        }
        return name;
    }

    // 没有扩展名时返回空字符串
    public static String removeExtension(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }

        String ext = name;
        int period = ext.lastIndexOf(".");
        if (period == -1) {
            return "";
        }

        // Everything before the last dot is kept: "a.tar.gz" gives "a.tar" and ".hidden" gives "".
        ext = name.substring(0, period);

        return ext;
    }

    public static String getParentPath(String path) {
        // path must not be null. Everything before the last separator is returned: "/a/b.mp3"
        // gives "/a", while "/b.mp3" and a path without a separator both give "".
        int pos = path.lastIndexOf(File.separator);
        if (pos != -1) {
            return path.substring(0, pos);
        } else {
            return "";
        }
    }

    public static long getFileLength(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        // File.length returns 0 for a file that does not exist, so a missing file and an empty one
        // look the same.
        return file.length();
    }

    public static File[] listFiles(String dstPath) {
        // Passing no suffixes makes listFilesWithSuffix accept every entry, directories included,
        // and return null for a non-directory.
        return listFilesWithSuffix(dstPath, null);
    }

    /**
     * 是否有足够空间下载新的内容，大于32M就可以下载
     */
    public static boolean isDownloadSpaceEnough() {
        // The 32 MB threshold (33554432 bytes) is compared with a size that already has 5 MB held
        // back, so about 37 MB must really be free; an unmounted card (0) or a StatFs failure (-1)
        // always gives false.
        long spaceSize = 1024 * 1024 * 32;
        return getAvailableExternalSize() > spaceSize;
    }
}
