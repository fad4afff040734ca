/*
 * Decodes image files, content URIs and drawables into Bitmaps for display, choosing a
 * downsampling factor so large images need less memory. Path-based callers go through
 * decodeScaledPath, which reads only the image bounds first, derives an approximate inSampleSize
 * from a target size and decodes as RGB_565. decodeFile decodes at full size unless asked to
 * sample, and then it shrinks by at most half. The decode methods return null on failure instead
 * of throwing. The class keeps no state; the remaining helpers convert drawables and fade in image
 * views.
 */
package com.melnodex.child.story.ui.util;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.melnodex.child.story.App;

import java.io.File;
import java.io.IOException;

public class BitmapUtils {

    /* ---------------------------------------- Decode for view -------------------------------------- */
    public static Bitmap decodeForView(ImageView view, String imagePath) {
        // A null or empty path returns null before the file system is touched.
        if (TextUtils.isEmpty(imagePath))
            return null;
        // A view reports 0x0 until it has been laid out, so a null or unmeasured view falls back
        // to decodeFile with sampling turned off.
        int width = 0, height = 0;
        if (view != null) {
            width = view.getWidth();
            height = view.getHeight();
        }
        if (width > 0 && height > 0) {
            return decodeScaledPath(imagePath, width,
                    height);
        } else {
            return decodeFile(imagePath, false);
        }
    }

    /**
     * Picks the sample size from the ratio of the image's shorter side to the requested side. For
     * example, a 4000x3000 image with a 400x300 target is wider than tall, so it gives round(3000
     * / 300) = 10. The options must already hold the bounds from an inJustDecodeBounds pass.
     */
    private static int calcApproxSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image that fits inside both requested sides keeps 1. A small ratio can round to 0,
        // for example round(600 / 2000), and BitmapFactory treats any value of 1 or less as no
        // sampling.
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    /**
     * Derives a sample size from two limits, where -1 turns a limit off. lowerBound is the
     * smallest factor that keeps the pixel count within maxNumOfPixels. upperBound is the largest
     * factor that keeps both sides at least miniSideLength. If the two bounds do not overlap, the
     * pixel limit wins.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int miniSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (miniSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / miniSideLength), Math.floor(h / miniSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (miniSideLength == -1)) {
            return 1;
        } else if (miniSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Rounds the computed size up to a power of two when it is 8 or less, and to a multiple of 8
     * above that. For example, 3 becomes 4 and 28 becomes (28 + 7) / 8 * 8 = 32.
     */
    public static int getPowerOfTwoSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * Decode a bitmap from a file, optionally sampled down.
     *
     * @param filename   The full path of the file to decode
     * @return The decoded bitmap, or null if it could not be decoded
     */
    public static Bitmap decodeFile(String filename, boolean reqVertive) {
        // A missing file yields null. An undecodable file makes decodeFileWithOptions throw
        // IOException, which the outer catch turns into null.
        try {
            // Create the image file handle
            File file = new File(filename);
            // Ensure it exists before calling decode
            if (file.exists()) {
                try {
                    return decodeFileWithOptions(file, reqVertive);
                } catch (OutOfMemoryError e) {

                    return decodeFileWithOptions(file, reqVertive);

                }
            }
        } catch (Throwable e) {
        }

        return null;
    }

    /**
     * With shouldScale set, a bounds-only decode feeds the 16384-pixel budget. For example, a
     * 4000x3000 image gives ceil(sqrt(12000000 / 16384)) = 28, which rounds to 32 and is then
     * capped at 2, so each side is at most halved. Without shouldScale, default options decode at
     * full size.
     */
    private static android.graphics.BitmapFactory.Options buildDecodeOptions(String filename, boolean shouldScale)  {
        BitmapFactory.Options options = new BitmapFactory.Options();

        if (shouldScale) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filename, options);

            options.inSampleSize = getPowerOfTwoSampleSize(options, -1, 16384);
            if (options.inSampleSize > 2) {
                options.inSampleSize = 2;
            }
            options.inJustDecodeBounds = false;
        }

        // These purgeable flags are honoured only by older Android versions; newer ones ignore
        // them.
        options.inInputShareable = true;
        options.inPurgeable = true;

        return options;
    }
    /**
     * 从URI中获取文件路径
     */
    public static String getPathFromUri(Uri uri){
        // Looks up the file path in the image DATA column through the application's content
        // resolver. Any query or cursor exception propagates to the caller, and the finally block
        // closes the cursor either way.
        Cursor cursor=null;

        try{
            String[] proj = { MediaStore.Images.Media.DATA };

            // Get the Cursor of the The Image
            cursor =	App.getInstance().getContentResolver().query(uri, proj, null, null,null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            // Get the full file name, including path to it
            return cursor.getString(column_index);
        }
        finally{
            if (cursor!=null) {
                cursor.close();
            }
        }
    }

    /**
     * A null result from BitmapFactory becomes an IOException, and an OutOfMemoryError becomes
     * null, so callers see a decode failure as either of those.
     */
    private static Bitmap decodeFileWithOptions(File f, boolean reqVertive) throws IOException {

        try {
            BitmapFactory.Options o = buildDecodeOptions(f.getAbsolutePath(), reqVertive);

            Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath(), o);

            if (bmp == null)
                throw new IOException("Image could not be decoded");
            return bmp;

        } catch (OutOfMemoryError e) {

            return null;
        }
    }

    /**
     * Works like decodeFileWithOptions but uses the target-size options from buildScaledOptions.
     */
    private static Bitmap decodeScaledFileStrict(File f, int targetW, int targetH) throws IOException {

        try {
            BitmapFactory.Options o = buildScaledOptions(f.getAbsolutePath(), targetW, targetH);

            Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath(), o);

            if (bmp == null)
                throw new IOException("Image could not be decoded");
            return bmp;

        } catch (OutOfMemoryError e) {

            return null;
        }
    }

    /**
     * A null uri returns null. Any failure while resolving the path or decoding is swallowed and
     * also gives null.
     */
    public static Bitmap decodeScaledUri(Uri uri, int targetW, int targetH) {
        if (uri == null)
            return null;

        try {
            String path = BitmapUtils.getPathFromUri(uri);
            return decodeScaledPath(path, targetW, targetH);
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * A null path makes the File constructor throw NullPointerException, which the catch turns
     * into null, like a missing file.
     */
    public static Bitmap decodeScaledPath(String imagePath, int targetW, int targetH) {
        try {
            File file = new File(imagePath);
            if (file.exists()) {
                try {
                    return decodeScaledFileStrict(file, targetW, targetH);
                } catch (OutOfMemoryError e) {
                }
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * Reads the bounds first, then sets up a real decode. RGB_565 takes 2 bytes per pixel instead
     * of the 4 of ARGB_8888 and drops the alpha channel.
     */
    private static BitmapFactory.Options buildScaledOptions( String filename, int targetW, int targetH) {

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, bmOptions);

        bmOptions.inDither = false;
        bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        bmOptions.inSampleSize = calcApproxSampleSize(bmOptions, targetW, targetH);
        bmOptions.inJustDecodeBounds = false;

        return bmOptions;
    }

    public static void fadeInImage(ImageView view) {
        // A view that already has an animation is left alone, so repeated calls do not restart the
        // fade.
        if (view == null || view.getAnimation() != null)
            return;
        // Fades from 40% to full opacity over 300 ms.
        AlphaAnimation aa = new AlphaAnimation(0.4f, 1.0f);
        aa.setDuration(300L);
        view.startAnimation(aa);
    }

    /**
     * Renders the drawable at its intrinsic size into a temporary bitmap, then scales that to
     * width x height. A drawable with no intrinsic size reports -1, createBitmap then throws, and
     * the result is null.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width,
                                           int height) {
        Bitmap bitmap = null;
        Bitmap bt;
        if (drawable == null) {
            return null;
        }

        int imgW = drawable.getIntrinsicWidth();
        int imgH = drawable.getIntrinsicHeight();
        // Drawables that are not opaque keep an alpha channel in ARGB_8888; opaque ones use the
        // smaller RGB_565.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                : Bitmap.Config.RGB_565;
        try {
            bitmap = Bitmap.createBitmap(imgW, imgH, config);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, imgW, imgH);
            drawable.draw(canvas);
            bt = Bitmap.createScaledBitmap(bitmap, width, height, true);
        } catch (Throwable e) {
            e.printStackTrace();
            bt = null;
        } finally {
            try {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bt;
    }
}
