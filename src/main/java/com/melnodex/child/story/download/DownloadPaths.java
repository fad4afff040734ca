/*
 * Builds absolute file paths for downloads from directories that DataPathManager returns for
 * numeric keys, plus one user preference. The bare file name is always name + "." + extension,
 * except for the temp path, which adds a "tmp_" prefix, and the zip path, which is named after the
 * bean's tableId.
 */
package com.melnodex.child.story.download;

import com.melnodex.base.io.PathUtils;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DataPathManager;

import java.io.File;

/**
 * 下载文件的默认路径
 */
public class DownloadPaths {
    /**
     * 获取用户指定的下载路径<br>
     * 如果用户未指定, 则返回默认的下载路径
     */
    public static String getDefaultDownloadPath() {
        // The preference value wins when it is present, and the DataPathManager path for key 2 is
        // only the fallback.
        return PrefUtils.getString("key_custom_download_path", DataPathManager.getPath(2));
    }

    /**
     *
     * @param name 文件名称
     * @param extension 文件扩张名
     * @return 下载文件地址
     */
    public static String getDownloadFilePath(String name, String extension) {
        return new File(new File(getDefaultDownloadPath()), name + "." + extension).getAbsolutePath();
    }

    /**
     * 返回压缩文件地址 bean为null时返回null
     */
    public static String getZipPath(CommonBean bean) {
        if (bean == null)
            return null;
        // The zip file is named by tableId alone, so beans that share a tableId map to the same
        // zip path.
        String dir = DataPathManager.getPath(14);
        return new File(PathUtils.join(dir, bean.tableId + ".zip")).getAbsolutePath();
    }

    /**
     *
     * @param name 文件名称
     * @param extension 文件扩张名
     * @return 存储目录不存在的话 返回下载目录下的地址
     */
    public static String getDownloadPathOrDefault(String name, String extension) {
        // Key 3 is preferred, and key 2 is used only when key 3 yields null.
        if (DataPathManager.getPath(3) == null) {
            return new File(DataPathManager.getPath(2), name + "." + extension).getAbsolutePath();
        } else {
            return new File(DataPathManager.getPath(3), name + "." + extension).getAbsolutePath();
        }
    }

    public static String getTempFilePath(String fileName, String extName) {
        // Unlike getDownloadPathOrDefault, this does not fall back when the key 3 path is null.
        return new File(new File(DataPathManager.getPath(3)), "tmp_" + fileName + "." + extName).getAbsolutePath();
    }

}
