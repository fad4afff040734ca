package com.melnodex.child.story.download;

/**
 * The ordinal is sent as arg1 of STATE_CHANGED messages, so keep this order stable.
 */
public enum DownloadState {
    WAITING, // 等待下载
    PREPARING, // 下载准备
    COMPELETED, // 下载完成
    DOWNLODING, // 下载中
    FAILED, // 下载失败
    PAUSE, // 暂停
    DELET
}
