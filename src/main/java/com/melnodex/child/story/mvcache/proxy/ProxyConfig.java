/*
 * Holds the string markers used to recognise HTTP request lines, responses and the header
 * terminator, plus loopback and port constants. It also defines two mutable holders: RequestInfo
 * for a raw request text and its range offset, and ResponseInfo for response bytes and playback
 * figures.
 */
package com.melnodex.child.story.mvcache.proxy;

import android.text.TextUtils;

import java.net.HttpURLConnection;

public class ProxyConfig {
    public static final int HTTP_PORT = 80;
    public static final String LOCAL_IP_ADDRESS = "127.0.0.1";
    public static final String HTTP_REQUEST_BEGIN2 = "HEAD ";
    public static final String HTTP_REQUEST_BEGIN = "GET ";
    public static final String HTTP_REQUEST_LINE1_END = " HTTP/";
    public static final String HTTP_RESPONSE_BEGIN = "HTTP/";
    public static final String HTTP_BODY_END = "\r\n\r\n";

    public static class RequestInfo {
        public boolean isHead;
        public String request;
        public long contentLength;

        public long rangeOffset;

        public void updateOffset(long offset) {
            // Nothing changes unless a positive offset was already recorded. The old number's
            // digits are replaced wherever they appear in the request, e.g. rangeOffset 500 to 900
            // turns "bytes=500-" into "bytes=900-".
            if (!TextUtils.isEmpty(request) && rangeOffset > 0) {
                request = request.replace("" + rangeOffset, "" + offset);
                rangeOffset = offset;
            }
        }

        public void parseMethod() {
            if (!TextUtils.isEmpty(request)) {
                // An empty request leaves isHead unchanged. Otherwise isHead is true only if the
                // text starts with "HEAD ", including the space.
                isHead = request.startsWith(HTTP_REQUEST_BEGIN2);
            }
        }
    }

    public static class ResponseInfo {
        public byte[] head;
        public byte[] body;
        /**
         * Defaults to 200 until a parsed response sets another code.
         */
        public int statusCode = HttpURLConnection.HTTP_OK;

        public long position;
        public long duration;
        public long size;

        @Override 
        public String toString() {
            StringBuilder sb = new StringBuilder();
            try {
                // The header bytes are decoded with the platform default charset. A null head
                // throws inside the try, so toString returns null.
                sb.append(new String(head) + "\n");
                if (body != null) {
                    sb.append("other is " + body.length + "\n");
                } else {
                    sb.append("other is null\n");
                }

                sb.append("position:" + position + "\n");
                sb.append("duration:" + duration + "\n");
                return sb.toString();
            } catch (Exception e){
                return null;
            }
        }

    }
}
