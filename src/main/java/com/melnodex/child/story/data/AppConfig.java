/*
 * Process-wide mutable static state that any caller can read or overwrite: a push action and JSON
 * payload (empty and null until set), a fixed request code, three flags that start false and a
 * counter that starts at zero.
 */
package com.melnodex.child.story.data;

import org.json.JSONObject;

public class AppConfig {

	public static String PushAction = "";

	public static JSONObject PushJson = null;

	public static class RequestCodes {
        public static final int REQUEST_IMAGE_CAPTURE =  123;
    }

	public static boolean DOWNLOAD_MOBILE_TIP = false;

	public static boolean PLAY_MOBILE_TIP = false;

	public static boolean PLAY_MOBILE_CONFIRM = false;

	public static int SUB_FILE_COUNT = 0;

}
