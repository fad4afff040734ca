package com.melnodex.games.aiword.http;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** The register reply may come Base64-wrapped; plain JSON passes through. */
public class ResponseDecoder {

    public static String decode(String text) {
        String t = text == null ? "" : text.trim();
        // Text starting with { or [ is already JSON; null or blank gives "".
        if (t.startsWith("{") || t.startsWith("[") || t.isEmpty()) {
            return t;
        }
        // Anything else is read as Base64 and decoded as UTF-8. Malformed Base64 makes
        // Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(t, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
