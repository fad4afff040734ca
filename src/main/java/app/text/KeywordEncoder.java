package app.text;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The content servers' text encoding: UTF-8 text as URL-safe Base64 without padding or line
 * breaks. Requests send search keywords encoded this way (then URL-escaped); response bodies
 * arrive encoded this way and are decoded before their JSON (or, for POST answers, before the
 * AES layer) is read. decode throws IllegalArgumentException on text that is not of this form,
 * such as a body sent as plain JSON, so the parsers go on with the text as it came.
 */
public class KeywordEncoder {
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public static String encode(String text) {
        if (text == null) {
            // Null encodes to "", which decode refuses, so null does not survive a round trip.
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), FLAGS);
    }

    public static String decode(String encoded) {
        if (encoded == null) {
            throw new IllegalArgumentException("null text");
        }
        // Whitespace around the body, such as a trailing newline, is dropped before the check.
        String s = encoded.trim();
        if (s.isEmpty()) {
            throw new IllegalArgumentException("empty text");
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // '+', '/' and inner whitespace are refused here.
            boolean ok = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '=';
            if (!ok) {
                throw new IllegalArgumentException("not keyword-encoded text");
            }
        }
        // Base64.decode can still throw IllegalArgumentException, for example on a length that no
        // Base64 text can have.
        return new String(Base64.decode(s, FLAGS), StandardCharsets.UTF_8);
    }
}
