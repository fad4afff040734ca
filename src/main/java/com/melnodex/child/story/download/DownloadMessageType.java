package com.melnodex.child.story.download;

/**
 * 下载器汇报的消息类型
 */
public enum DownloadMessageType {
    /**
     * The ordinal is used as Message.what by DownloadTask, so the order of these constants must
     * match what handlers switch on.
     */
    STATE_CHANGED, //状态改变

    PROGRESS_REPORT, //进度汇报

    FILELENGTH_REPORT, //文件大小汇报

    ERROR;//出现错误
}
