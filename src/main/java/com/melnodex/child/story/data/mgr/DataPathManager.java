/*
 * Maps each directory type constant to a subfolder name under a single root that is chosen once
 * per process, and creates the folder on request. Callers can append file names to the returned
 * path directly. The root is computed lazily from the application context and cached in rootPath.
 * Every getPath call resolves the name through getDirName first, so an unknown type fails before
 * anything touches the disk.
 */
package com.melnodex.child.story.data.mgr;

import android.content.Context;

import com.melnodex.child.story.App;

import java.io.File;

/**
 * 数据目录管理：按目录类型返回应用数据目录下的子目录（以分隔符结尾，不存在时创建）。
 * The root is the app's external files directory ("move_to_files" moved the old
 * MelnoDexHouse folder there), or its internal files directory when no external storage is
 * mounted.
 */
public class DataPathManager {
    /** 根目录 */
    public static final int ROOT = 1;
    /** 视频下载 */
    public static final int DOWNLOAD = 2;
    /** 临时文件 */
    public static final int TEMP = 3;
    /** 歌词 */
    public static final int LYRIC = 4;
    /** 安装包更新 */
    public static final int UPDATE = 9;
    /** 错误日志 */
    public static final int LOG = 10;
    /** 数据缓存（HTTP_CACHE 等） */
    public static final int CACHE = 11;
    /** cocos 游戏 */
    public static final int GAME = 12;
    /** 视频边播边存缓存 */
    public static final int MV_CACHE = 13;
    /** cocos 游戏压缩包 */
    public static final int GAME_ZIP = 14;
    /** 本地音频 */
    public static final int LOCAL_AUDIO = 15;
    /** 拍照 */
    public static final int PHOTO = 17;
    /** 用户图片（头像、背景裁剪与上传） */
    public static final int USER_IMAGE = 18;
    /** HTML 游戏（StaticFileServer 的根目录） */
    public static final int H5_GAME = 21;
    /** HTML 游戏压缩包 */
    public static final int H5_GAME_ZIP = 22;

    /**
     * Absolute root path with a trailing separator, set on first use and never changed afterwards,
     * so a storage change later in the process is not picked up.
     */
    private static String rootPath;

    private static String getDirName(int type) {
        switch (type) {
            case ROOT:
                return "";
            case DOWNLOAD:
                return "download";
            case TEMP:
                return "temp";
            case LYRIC:
                return "lyric";
            case UPDATE:
                return "update";
            case LOG:
                return "log";
            case CACHE:
                return "cache";
            case GAME:
                return "game";
            case MV_CACHE:
                return "mvcache";
            case GAME_ZIP:
                return "gamezip";
            case LOCAL_AUDIO:
                return "audio";
            case PHOTO:
                return "photo";
            case USER_IMAGE:
                return "image";
            case H5_GAME:
                return "h5game";
            case H5_GAME_ZIP:
                return "h5gamezip";
            default:
                // Unknown codes, including unused numbers such as 5 or 16, throw instead of
                // falling back to the root.
                throw new IllegalArgumentException("unknown directory type " + type);
        }
    }

    private static synchronized String getRootPath() {
        if (rootPath == null) {
            Context context = App.getInstance();
            // Returns null when external storage is unavailable, hence the fallback to internal
            // storage.
            File root = context.getExternalFilesDir(null);
            if (root == null) {
                root = context.getFilesDir();
            }
            rootPath = root.getAbsolutePath() + File.separator;
        }
        return rootPath;
    }

    /**
     * @param type 目录类型（本类常量）
     * @return 目录路径，以文件分隔符结尾
     */
    public static String getPath(int type) {
        String name = getDirName(type);
        // Example: DOWNLOAD gives root + "download" + separator, while ROOT's empty name gives the
        // root itself, which already ends in a separator.
        String path = name.isEmpty() ? getRootPath() : getRootPath() + name + File.separator;
        File dir = new File(path);
        // mkdirs also creates any missing parents, so the root need not exist yet.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }
}
