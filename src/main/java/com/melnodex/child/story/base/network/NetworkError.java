/*
 * Holds the shared negative error codes for network requests, with SUCCESS as zero, and a single
 * static slot for the most recent exception. Anyone may reassign EXCEPTION. The two helpers turn
 * whatever it holds into text, and each returns an empty string when it is null.
 */
package com.melnodex.child.story.base.network;

import java.io.PrintWriter;
import java.io.StringWriter;

public class NetworkError {
    public static Exception EXCEPTION;

    public static final  int UNKNOWN = -1; // 未知错误
    public static final  int SUCCESS = 0; // 请求完成，无错误
    public static final  int CONNECT_TIMEOUT_FOR_CONN = -2; // 连接超时错误
    public static final  int NOT_FOUND_404 = -3; // 404错误
    public static final  int CONNECT_TIMEOUT_FOR_IO_ERROR = -4; // 超时并IO错误
    public static final  int CANCEL = -5; // 操作被取消
    public static final  int NO_AVALIABLE_NETWORK_BEFORE_CONN = -6; // 连接前没有可用的网络
    public static final  int HOST_NAME_RESOLVE_ERROR = -7; // 主机解析错误
    public static final  int UNCOMPRESS_ERROR = -8;        // 解压错误
    public static final  int OPEN_CONN_ERROR = -9;         // 打开连接错误
    public static final  int CONNECT_ERROR = -10; // 连接出错

    public static String getLastExceptionMessage(){
        // The field is copied into a local so the null check and the toString call use the same
        // object even if the public field is reassigned meanwhile.
        Exception exception = EXCEPTION;
        if(exception == null) {
            return "";
        }
        return exception.toString();
    }

    /**
     * Renders the full stack trace into a string through a StringWriter and prefixes it with
     * "EXCEPTION=".
     */
    public static String getLastExceptionStackTrace() {
        if(EXCEPTION != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            EXCEPTION.printStackTrace(pw);
            return "EXCEPTION=" + sw.toString();
        }

        return "";
    }
}
