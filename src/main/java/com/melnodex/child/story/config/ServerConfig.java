/*
 * Holds server and CDN settings: three static fallback IPs that AppConfig uses when fetching
 * config, and instance fields that parse() fills from a JSON object, read back through getters.
 * The constructor sets defaults, and parse() assigns every instance field.
 */
package com.melnodex.child.story.config;

import com.melnodex.core.utils.JsonUtils2;
import org.json.JSONObject;

public class ServerConfig {
    /**
     * Static and mutable, read by AppConfig's fallback loop in the order 1, 2, 3.
     */
    public static String DEF_IP_1 = "203.0.113.1";
    public static String DEF_IP_2 = "203.0.113.2";
    public static String DEF_IP_3 = "203.0.113.3";
    private String cdn1;
    private String duoCheck;
    private String defIp2;
    private String bcsDomain;
    private String cdn1Check;
    private int deal302;
    private String duoHost;
    private String defIp1;
    private int checkType;
    private String cdn2;
    private String cdn2Check;
    private String bcsCdn;
    private int timeout;
    private String defIp3;
    private int retry;

    /**
     * duoCheck gets no value here and stays null until parse() runs.
     */
    public ServerConfig() {
        cdn1 = "";
        cdn2 = "";
        timeout = 8000;
        retry = 3;
        cdn1Check = "";
        cdn2Check = "";
        duoHost = "";
        checkType = 0;
        defIp1 = "";
        defIp2 = "";
        defIp3 = "";
        bcsDomain = "bj.bcebos.com";
        bcsCdn = "cdn.story.example";
        deal302 = 1;
    }

    /**
     * Two default styles: cdn1, cdn2, timeout and retry keep their current values when a key is
     * absent, so a second parse keeps earlier values; the remaining fields fall back to fixed
     * constants and are reset by every parse.
     */
    public void parse(JSONObject obj) {
        if (obj == null) {
            return;
        }

        cdn1 = JsonUtils2.getString(obj, "cdn1", cdn1);
        cdn2 = JsonUtils2.getString(obj, "cdn2", cdn2);
        // e.g. an object without "timeout" keeps the constructor's 8000.
        timeout = JsonUtils2.getInt(obj, "timeout", timeout);
        retry = JsonUtils2.getInt(obj, "retry", retry);
        cdn1Check = JsonUtils2.getString(obj, "cdn1check", "");
        cdn2Check = JsonUtils2.getString(obj, "cdn2check", "");
        duoHost = JsonUtils2.getString(obj, "duohost", "");
        duoCheck = JsonUtils2.getString(obj, "duocheck", "");
        // The default here is 1 while the constructor uses 0, so parsing an object without
        // "checktype" changes it from 0 to 1.
        checkType = JsonUtils2.getInt(obj, "checktype", 1);
        defIp1 = JsonUtils2.getString(obj, "defip1", "");
        defIp2 = JsonUtils2.getString(obj, "defip2", "");
        defIp3 = JsonUtils2.getString(obj, "defip3", "");
        bcsDomain = JsonUtils2.getString(obj, "bcs_domain", "bj.bcebos.com");
        bcsCdn = JsonUtils2.getString(obj, "bcs_cdn", "cdn.story.example");
        deal302 = JsonUtils2.getInt(obj, "deal302", 1);
    }

    public String getBcsCdn() {
        return bcsCdn;
    }

    public String getBcsDomain() {
        return bcsDomain;
    }

    public String getCdn1() {
        return cdn1;
    }

    public String getCdn1Check() {
        return cdn1Check;
    }

    public String getCdn2() {
        return cdn2;
    }

    public String getCdn2Check() {
        return cdn2Check;
    }

    public int getCheckType() {
        return checkType;
    }

    public int getDeal302() {
        return deal302;
    }

    public String getDefIp1() {
        return defIp1;
    }

    public String getDefIp2() {
        return defIp2;
    }

    public String getDefIp3() {
        return defIp3;
    }

    public String getDuoCheck() {
        return duoCheck;
    }

    public String getDuoHost() {
        return duoHost;
    }

    public int getRetry() {
        return retry;
    }

    public int getTimeout() {
        return timeout;
    }
}
