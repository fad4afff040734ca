package com.melnodex.child.story.messagemgr.observer;

import android.net.Uri;

import com.melnodex.child.story.messagemgr.MessageObserver;

/**
 * MV缓存观察者（ObserverType.OBSERVER_MVCACHE）：MvCacheManager 报告播放地址、缓存文件和下载进度。
 */
public interface MvCacheObserver extends MessageObserver {
    /**
     * 缓存完成的文件已复制到该路径，可直接播放
     */
    void onPlayUrl(String path);

    /**
     * 在线播放地址（经本地代理）已就绪
     */
    void onUrlReady(Uri url);

    /**
     * 本地已有下载好的文件
     */
    void onLocalFileReady(Uri url);

    /**
     * 本地有缓存文件；isFinished 表示缓存是否完整
     */
    void onCacheReady(Uri url, boolean isFinished);

    /**
     * 获取播放地址失败（1 地址无效，3 网络不可用或请求次数过多）
     */
    void onUrlFailed(int errorCode);

    /**
     * 切换播放方式，如 MvCacheManager.STATE_ONLINE
     */
    void setState(int state);

    /**
     * 开始下载缓存文件
     */
    void onStart();

    /**
     * 缓存文件总大小
     */
    void onFileSize(long size);

    /**
     * 缓存下载进度（百分比）
     */
    void onDownloadProgress(int progress);

    /**
     * 代理设置变化
     */
    void onProxyChanged(boolean useProxy);
}
