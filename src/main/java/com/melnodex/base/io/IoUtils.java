package com.melnodex.base.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers: read a stream or file to its end, and close without caring about errors.
 */
public final class IoUtils {
    private static final int BUFFER_SIZE = 8192;

    private IoUtils() {
    }

    /** Closes the stream or file; null and errors on closing are ignored. */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        // Only IOException is swallowed; a RuntimeException from close still propagates.
        try {
            c.close();
        } catch (IOException e) {
            // nothing left to do with it
        }
    }

    /** Reads the stream to its end; the stream stays open. */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        // read may return fewer bytes than the buffer holds, so this loops until -1, the end of
        // the stream.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static byte[] readBytes(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            return readBytes(in);
        } finally {
            // The file is closed even when reading throws.
            closeQuietly(in);
        }
    }

    /** Reads the stream to its end as text in the charset (UTF-8 when null). */
    public static String readString(InputStream in, String charset) throws IOException {
        // An unknown charset throws UnsupportedEncodingException, which is an IOException.
        return new String(readBytes(in), charset == null ? "UTF-8" : charset);
    }
}
