package com.melnodex.core.utils;

import java.io.UnsupportedEncodingException;

/**
 * Turns the bytes of a response into text in the named charset (UTF-8 when null). A UTF-8 byte
 * order mark at the start is dropped, so it does not end up in front of the first JSON brace.
 */
public class ByteDecoder {

    public String decode(byte[] data, String charset) throws UnsupportedEncodingException {
        if (data == null) {
            return null;
        }
        // An unknown charset name makes the String constructor throw UnsupportedEncodingException.
        String cs = charset == null ? "UTF-8" : charset;
        int offset = 0;
        // Only a charset spelled "UTF-8" in any case has its BOM dropped. Five bytes starting with
        // a BOM decode as two.
        if ("UTF-8".equalsIgnoreCase(cs) && data.length >= 3 && (data[0] & 0xFF) == 0xEF
                && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF) {
            offset = 3;
        }
        return new String(data, offset, data.length - offset, cs);
    }
}
