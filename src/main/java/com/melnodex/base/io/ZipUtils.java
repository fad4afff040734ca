package com.melnodex.base.io;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Packing and unpacking: unzip a downloaded game package into its folder, and save a picture
 * compressed (JPEG/PNG at a quality) to a file.
 */
public final class ZipUtils {
    private static final int BUFFER_SIZE = 8192;

    private ZipUtils() {
    }

    /**
     * Unpacks every entry of the zip file into destDir (made when missing), replacing files of
     * the same name. Throws when the zip can't be read or an entry would land outside destDir.
     */
    public static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        if (!dest.isDirectory() && !dest.mkdirs()) {
            throw new IOException("can't make " + destDir);
        }
        // The trailing separator matters: without it "/x/game2/a" would pass as inside "/x/game".
        String destRoot = dest.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[BUFFER_SIZE];
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
        try {
            ZipEntry entry;
            while ((entry = zin.getNextEntry()) != null) {
                File out = new File(dest, entry.getName());
                // An entry such as "../a" ends up outside destRoot and stops the unpacking.
                // Entries written before it stay on disk.
                if (!out.getCanonicalPath().startsWith(destRoot)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                File parent = out.getParentFile();
                // A zip may list a file without an entry for its folder, so the folder is made
                // here.
                if (parent != null && !parent.isDirectory()) {
                    parent.mkdirs();
                }
                OutputStream os = new BufferedOutputStream(new FileOutputStream(out));
                try {
                    int n;
                    // zin.read returns -1 at the end of the current entry, not at the end of the
                    // whole zip.
                    while ((n = zin.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    // Only this entry's stream is closed; zin stays open for the next entry.
                    IoUtils.closeQuietly(os);
                }
            }
        } finally {
            IoUtils.closeQuietly(zin);
        }
    }

    /** Writes the picture compressed to path (folders made when missing); false on failure. */
    public static boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality,
            String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file));
            // For PNG the quality is ignored.
            boolean ok = bitmap.compress(format, quality, os);
            // The flush sits inside the try so that a failing write returns false, since
            // closeQuietly would hide it.
            os.flush();
            return ok;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtils.closeQuietly(os);
        }
    }
}
