/*
 * Manages the on-disk video cache behind a local HTTP proxy from the danikula videocache library.
 * getProxy lazily builds one shared HttpProxyCacheServer over getCacheDir, and clearVideoCache
 * empties that directory. The proxy names each cached file after the URL's file name plus "-0" and
 * a short extension. A second, public generator names files by the MD5 of the URL path instead.
 */
package com.melnodex.child.story.thirdparty.vidoecache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.danikula.videocache.HttpProxyCacheServer;
import com.danikula.videocache.file.FileNameGenerator;
import com.danikula.videocache.file.Md5FileNameGenerator;
import com.danikula.videocache.ProxyCacheUtils;
import com.melnodex.base.log.Logger;
import com.melnodex.child.story.App;
import com.melnodex.child.story.data.mgr.DataPathManager;
import com.melnodex.child.story.util.DownloadFileUtils;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class VideoCacheHelper {

    private static HttpProxyCacheServer proxy;

    /**
     * Example: a URL whose path is /a/b.mp4 gives the MD5 of "a/b.mp4" plus ".mp4". The query
     * string is not part of the path, so URLs that differ only in their query get the same name. A
     * malformed URL yields an empty path.
     */
    public static FileNameGenerator sFileNameGenerator = new Md5FileNameGenerator() {

        @Override
        public String generate(String url) {
            String uriPath = getPath(url);
            if (!TextUtils.isEmpty(uriPath) && uriPath.length() > 1) {
                uriPath = uriPath.substring(1);
            }
            String extension = getExtension(uriPath);
            String name =  ProxyCacheUtils.computeMD5(uriPath);
            return TextUtils.isEmpty(extension) ? name : name + "." + extension;
        }

        private String getPath(String url) {
            String uriPath = "";
            URL uri = null;
            try {
                uri = new URL(url);
                uriPath = uri.getPath();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return uriPath;
        }

        private String getExtension(String url) {
            int dotPos = url.lastIndexOf('.');
            int slashPos = url.lastIndexOf('/');
            String ext = "";
            // Keeps an extension only if it has at most four characters after a dot in the last
            // segment. For "a/b.mp4" the dot is at 3 and 3+6 > 7, so the result is "mp4";
            // "x.webmv" gives none.
            if (dotPos != -1 && dotPos > slashPos && dotPos + 2 + 4 > url.length()) {
                ext = url.substring(dotPos + 1, url.length());
            }
            return ext;
        }
    };

    /**
     * 删除目录下的所有文件和子目录
     */
    private static void deleteChildren(File dir) throws IOException {
        // A missing directory, or a path that listFiles cannot list, is treated as already empty.
        if (!dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            deleteFileOrDir(file);
        }
    }

    /**
     * 清理所有视频缓存
     */
    public static void clearVideoCache() throws IOException {
        // Deletes everything inside the cache directory but keeps the directory itself. The first
        // entry that can't be deleted aborts the walk with an IOException, leaving the rest in
        // place.
        deleteChildren(getCacheDir());
    }

    /**
     * Anything that is not an existing file is treated as a directory. Its children are removed
     * first, because a non-empty directory can't be deleted.
     */
    private static void deleteFileOrDir(File fileOrDir) throws IOException {
        if (fileOrDir.isFile() && fileOrDir.exists()) {
            deleteFile(fileOrDir);
        } else {
            deleteChildren(fileOrDir);
            deleteFile(fileOrDir);
        }
    }

    private static void deleteFile(File file) throws IOException {
        // A file that is already gone counts as deleted.
        if (file.exists() && !file.delete()) {
            throw new IOException(String.format("File %s can't be deleted", file.getAbsolutePath()));
        }
    }

    public static File getCacheDir() {
        // Logs the resolved path at error level on every call, including each proxy build and each
        // clear.
        File file = new File(DataPathManager.getPath(3));
        Log.e("TAG", "file: " + file.getAbsoluteFile());
        return file;
    }

    private static HttpProxyCacheServer createProxy(Context context) {
        // The builder is given App.getInstance() rather than the context argument.
        return new HttpProxyCacheServer.Builder(App.getInstance()).cacheDirectory(getCacheDir()).fileNameGenerator(new FileNameGenerator() {

            private static final int SUFFIX_LENGTH = 4;

            @Override
            public String generate(String url) {
                String extension = getExtension(url);
                // The name is DownloadFileUtils's file name for the URL plus "-0", then the
                // extension if getExtension finds one of up to SUFFIX_LENGTH characters.
                String name = DownloadFileUtils.getFileNameFromUrl(url) + "-0";
                Logger.d("TAG", "fileNameGenerator获取名字: " + url);
                Logger.d("TAG", "fileNameGenerator获取名字: extension " + extension);
                Logger.d("TAG", "fileNameGenerator获取名字: name " + name);

                return TextUtils.isEmpty(extension) ? name : name + "." + extension;
            }

            private String getExtension(String url) {
                int dotPos = url.lastIndexOf('.');
                int slashPos = url.lastIndexOf('/');
                String ext = "";
                if (dotPos != -1 && dotPos > slashPos && dotPos + SUFFIX_LENGTH + 2 > url.length()) {
                    ext = url.substring(dotPos + 1, url.length());
                }
                return ext;
            }

        }).build();
    }

    /**
     * Builds the proxy on the first call and returns that same instance afterwards, so the context
     * passed on later calls has no effect.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        return proxy == null ? (proxy = createProxy(context)) : proxy;
    }

}
