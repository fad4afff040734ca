package com.melnodex.child.story.download;

/**
 * Each constant's ordinal is sent as arg1 of ERROR messages, so reordering the constants changes
 * what receivers decode.
 */
public enum DownloadError {
    NETWORK_UNAVAILABLE, // 网络不可用

    PARAM_ERROR, //参数错误（程序员）

    NOT_ENOUGH_SPACE, //空间不足

    FILE_NOT_FOUND, //文件访问失败

    FILE_IO_ERROR, //文件写入失败

    OPEN_CONNECTION_ERROR, //打开连接失败

    PROTOCOL_ERROR, //HTTP请求失败

    UNKOWN_FILE_LENGTH, //未知的文件长度

    GET_NETSTREAM_ERROR,//获取网络流失败

    DOWNLOAD_IO_ERROR,//下载io异常

    DOWNLOAD_WEB_ERROR;//下载web异常

}
