/*
 * A Glide transformation that first center-crops the bitmap to the requested size. It then paints
 * the result through a shader onto a same-sized ARGB_8888 bitmap as a rounded rectangle, which
 * leaves the corners transparent.
 */
package com.melnodex.child.story.ui.util.loadImage;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.security.MessageDigest;

public class RoundedCornerTransformation extends CenterCrop {

    private float radius = 0f;

    public RoundedCornerTransformation() {
        this(4);
    }

    /**
     * Takes a pooled bitmap of the right size when one exists and allocates one otherwise.
     * ARGB_8888 keeps an alpha channel for the clear corners. CLAMP tiling never shows, because
     * the rectangle matches the source size exactly.
     */
    private Bitmap roundBitmap(BitmapPool pool, Bitmap source) {
        if (source == null)
            return null;

        Bitmap bitmap = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return bitmap;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        Bitmap roundedBitmap = super.transform(pool, bitmap, outWidth, outHeight);
        return roundBitmap(pool, roundedBitmap);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

    /**
     * Takes the radius in dp and converts it to pixels with the system display density; for
     * example, 4 at density 2.0 gives 8 pixels.
     */
    public RoundedCornerTransformation(int radius) {
        this.radius = Resources.getSystem().getDisplayMetrics().density * ((float) radius);
    }
}
