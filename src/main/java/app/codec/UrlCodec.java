package app.codec;

import java.io.UnsupportedEncodingException;

/**
 * Percent-encoding of bytes for a URL query value (the form encoding: letters, digits and
 * "-_.*" stay, a space becomes "+", every other byte becomes "%XX"), used for values such as an
 * original URL passed to the redirect endpoint or a user's name kept in URL form.
 */
public class UrlCodec {
    /**
     * Upper-case digits, so the byte 0xC3 becomes "%C3".
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** Encodes the first len bytes of data; the result is ASCII. */
    public static byte[] encode(byte[] data, int len) {
        if (data == null) {
            return new byte[0];
        }
        // A len past the end of data is cut to data.length.
        int n = Math.min(len, data.length);
        StringBuilder sb = new StringBuilder(n * 3);
        for (int i = 0; i < n; i++) {
            int b = data[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9')
                    || b == '-' || b == '_' || b == '.' || b == '*') {
                sb.append((char) b);
            } else if (b == ' ') {
                sb.append('+');
            } else {
                // After the mask b is 0..255, so b >> 4 and b & 0xf each index 0..15. "é" in UTF-8
                // (C3 A9) gives "%C3%A9".
                sb.append('%').append(HEX[b >> 4]).append(HEX[b & 0xf]);
            }
        }
        // Every appended char is ASCII, so casting each one to a byte loses nothing.
        byte[] out = new byte[sb.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) sb.charAt(i);
        }
        return out;
    }

    /** Encodes text in the given charset; an unknown charset or null text gives the text unchanged. */
    public static String encode(String text, String charset) {
        if (text == null) {
            return null;
        }
        try {
            byte[] bytes = text.getBytes(charset);
            return new String(encode(bytes, bytes.length), "US-ASCII");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
}
