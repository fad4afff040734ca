/*
 * Holds the changing state of one download for one bean and takes its save path from
 * bean.subtitle, its name from bean.title and its URL from bean.getUrl(). The temp path is the
 * save path plus ".temp". copy() gives the snapshots that DownloadTask sends in messages.
 */
package com.melnodex.child.story.download;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.core.utils.StringUtils;

public class DownloadTaskInfo {
    private CommonBean bean;

    public DownloadState state = DownloadState.PREPARING;//下载状态

    public long downloadedSize = 0L; //已下载大小

    public long totalSize = 0L; //总大小

    public DownloadError error;//下载失败
    public Exception exception;//出错的异常

    /**
     * Stored raw and clamped only when read.
     */
    private int progress = 0;//下载百分比，1-99表示未结束，0表示未开始，100表示已完成

    public DownloadTaskInfo(CommonBean _Bean) {
        bean = _Bean;
    }

    /**
     * Copies state, sizes, progress and error and shares the same bean; exception is left at null
     * in the copy.
     */
    public DownloadTaskInfo copy() {
        DownloadTaskInfo task = new DownloadTaskInfo(bean);

        task.state = state;
        task.downloadedSize = downloadedSize;
        task.totalSize = totalSize;
        task.progress = progress;

        task.error = error;

        return task;
    }

    /**
     * An empty save path gives an empty temp path rather than ".temp" alone, so checkParams
     * rejects it.
     */
    public String getTempPath() {
        String path = getSavePath();
        if (!StringUtils.isEmpty(path)) {
            path += ".temp";
        } else {
            path = "";
        }
        return path;
    }

    public CommonBean getBean() {
        return bean;
    }

    public String getSavePath() {
        if (bean == null) {
            // Without a bean, the save, name and URL getters all return "".
            return "";
        }
        return bean.subtitle;
    }

    public String getName() {
        if (bean == null) {
            return "";
        }
        return bean.title;
    }

    /**
     * Clamps to 0..100, so a stored 120 reads as 100 and -5 reads as 0.
     */
    public int getProgress() {
        if (progress <= 0) {
            return 0;
        }
        if (progress > 100) {
            return 100;
        }
        return progress;
    }

    public String getUrl() {
        return bean == null ? "" : bean.getUrl();
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
