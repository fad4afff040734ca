/*
 * Defines the integer result codes the providers return: SUCCESS is 0 and failures are negative.
 * The last caught exception is kept in one static field for diagnostics.
 */
package com.melnodex.child.story.network;

import java.io.PrintWriter;
import java.io.StringWriter;

public class NetworkErrors {
    /// <summary>
    /// 未知错误
    /// </summary>
    public static final int UNKNOWN = -1;
    /// <summary>
    /// 连接超时（在发送连接时，未得到回馈）
    /// </summary>
    public static final int CONNECT_TIMEOUT_FOR_CONN = -2;
    /// <summary>
    /// 未找到(404)
    /// </summary>
    public static final int NOT_FOUND_404 = -3;
    /// <summary>
    /// 用户取消
    /// </summary>
    public static final int CANCEL = -5;
    /// <summary>
    /// 当前没有可访问的网络
    /// </summary>
    public static final int NO_AVALIABLE_NETWORK_BEFORE_CONN = -6;

    /// <summary>
    /// 连接已经上，但是在接收文件时出错
    /// </summary>
    public static final int CONNECT_TIMEOUT_FOR_IO_ERROR = -4;
    /// <summary>
    /// 域名解析错误
    /// </summary>
    public static final int HOST_NAME_RESOLVE_ERROR = -7;
    /// <summary>
    /// 解压错误
    /// </summary>
    public static final int UNCOMPRESS_ERROR = -8;

    public static final int OPEN_CONN_ERROR = -9;

    public static final int CONNECT_ERROR = -10;
    /// <summary>
    /// 异常
    /// </summary>
    public static Exception EXCEPTION = null;

    public static final int SUCCESS = 0;

    /**
     * Reads EXCEPTION once into a local and returns its toString, or an empty string when none is
     * stored. EXCEPTION is shared by all providers, so it reflects the latest failure of any of
     * them.
     */
    public static String getExceptionMessage() {
        Exception e = EXCEPTION;
        if (e == null) {
            return "";
        }

        return e.toString();
    }

    /**
     * Prints the stored stack trace into a string prefixed with EXCEPTION=, or returns an empty
     * string when none is stored.
     */
    public static String getExceptionStackTrace() {
        if (EXCEPTION == null) {
            return "";
        }

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        EXCEPTION.printStackTrace(pw);
        return "EXCEPTION=" + sw.toString();
    }

}
