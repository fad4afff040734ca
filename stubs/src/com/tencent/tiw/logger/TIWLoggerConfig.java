// Stand-in for parts of Tencent's oral-evaluation SDK (TAISDK / TIW logger), which no registry serves.
package com.tencent.tiw.logger;

/** Settings of the SDK's log: who logs, for which business, and where the log files go. */
public class TIWLoggerConfig {

    public String nativeSdkVersion;
    public String business;
    public int enterId;
    public String userId;
    public String fileDir;
}
