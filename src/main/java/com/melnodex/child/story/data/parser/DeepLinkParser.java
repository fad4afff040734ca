package com.melnodex.child.story.data.parser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import com.melnodex.core.utils.StringUtils;

public class DeepLinkParser {
    public interface Callback {
        void onLink(String name, String param);
    }

    // Hands the path after the host and the decoded text after the first '=' to the callback.
    public static boolean dispatch(String uriStr, Callback cb) {
        // Throws on a null uriStr; callers must pass a non-null string.
        if (!uriStr.startsWith("ddip://")) {
            return false;
        }
        // Always finds the scheme's "//" after the prefix check.
        int schemeEnd = uriStr.indexOf("//");
        int hostEnd = uriStr.indexOf("/", schemeEnd + 2);
        int nameStart = hostEnd + 1;
        int queryStart = uriStr.indexOf("?", nameStart);
        if (schemeEnd != -1 && hostEnd != -1) {
            String realName;
            try {
                if (queryStart == -1) {
                    realName = uriStr.substring(nameStart);
                } else {
                    realName = uriStr.substring(nameStart, queryStart);
                }
            } catch (Exception e) {
                return false;
            }
            String filename;
            if (!StringUtils.isEmpty(realName)
                    && queryStart != -1
                    && uriStr.indexOf("=") != -1) {
                int i = uriStr.indexOf("=");
                String encodedParam = uriStr.substring(i + 1);
                try {
                    filename = URLDecoder.decode(encodedParam, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    filename = "";
                }
            } else {
                filename = "";
            }
            if (cb != null) {
                cb.onLink(realName, filename);
            }
        }
        return true;
    }
}
