package com.melnodex.child.story.data;

import android.text.TextUtils;

public class UrlUtils {
    /**
     * Joins a base url and a path with a single "/"; an absolute dest is returned as is.
     */
    public static String join(String baseUrl,String dest) {
        // An empty base or dest returns dest unchanged, which may be null or "".
        if(TextUtils.isEmpty(baseUrl)||TextUtils.isEmpty(dest)) {
            return dest;
        }
        // Any dest starting with "http", including "https", counts as absolute.
        if(dest.startsWith("http")) {
            return dest;
        }

        // Strips one slash on each side, so "a/" and "/b" join as "a/b". Doubled slashes keep one
        // extra.
        if(baseUrl.endsWith("/")) {
            baseUrl = baseUrl.substring(0, baseUrl.length()-1);
        }
        if(dest.startsWith("/")) {
            dest = dest.substring(1);
        }
        return baseUrl+"/"+dest;
    }



    public static final int REQUEST_MAX = 500;


}
