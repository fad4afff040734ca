/*
 * Shows a tall image by decoding, on each draw, only the band of rows on screen and scaling it to
 * the view. setInputStream reads the size and opens a BitmapRegionDecoder, onMeasure sets how many
 * image rows fit, and vertical drags from TwoFingerGestureDetector slide that band, which
 * clampVisibleRect keeps inside the image.
 */
package com.melnodex.child.story.ui.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melnodex.base.log.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * 加载大图的view, 只解码当前显示的区域, 支持上下拖动
 */
public class LargeImageView extends View {
    private static final String TAG = LargeImageView.class.getSimpleName();
    private BitmapRegionDecoder decoder;
    private int imageWidth, imageHeight;
    /**
     * Band of the image, in image pixels, that is decoded; volatile because setInputStream writes
     * it off the main thread.
     */
    private volatile Rect visibleRect = new Rect(); //图片显示区域
    private Paint paint = new Paint();
    private Rect imageRect = new Rect(); //解码出的bitmap中要绘制的区域
    private Rect viewRect = new Rect(); //最终显示在的view内的区域
    /**
     * RGB_565 stores two bytes per pixel with no alpha, halving the memory of each decoded band
     * compared with ARGB_8888.
     */
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    private TwoFingerGestureDetector gestureDetector;

    static {
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    public LargeImageView(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    /**
     * 把visibleRect限制在图片的高度范围内
     */
    private void clampVisibleRect() {
        // Keeps the band height at imageRect.bottom while pinning it to an edge; e.g. with
        // imageHeight 5000 and a band of 1280, a band at 4000..5280 becomes 3720..5000, and one at
        // -100..1180 becomes 0..1280.
        if (visibleRect.bottom > imageHeight) {
            visibleRect.bottom = imageHeight;
            visibleRect.top = imageHeight - imageRect.bottom;
        }
        if (visibleRect.top < 0) {
            visibleRect.top = 0;
            visibleRect.bottom = imageRect.bottom;
        }
    }

    public void initView() {
        gestureDetector = new TwoFingerGestureDetector(getContext(), new TwoFingerGestureDetector.SimpleGestureListener() {
            @Override
            public boolean onGestureMove(TwoFingerGestureDetector detector) {
                // The delta is in screen pixels and is applied unchanged to image coordinates;
                // dragging down gives a positive delta, which moves the band up to earlier rows.
                // Drags do nothing when the image is no taller than the view.
                int deltaY = (int) detector.getDeltaY();
                if (imageHeight > getHeight()) {
                    visibleRect.offset(0, -deltaY);
                    clampVisibleRect();
                    invalidate();
                }
                Logger.d("TAG", "onMove() " + imageWidth + " " + imageHeight + " " + getWidth() + " " + getHeight());
                return true;
            }
        });
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    /**
     * decodeRegion获取部分区域的bitmap,然后绘制在view中
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (decoder != null) {
            try {
                // A new bitmap of the band's size is decoded on each draw; if decoding fails the
                // exception is printed and nothing is drawn.
                Bitmap bitmap = decoder.decodeRegion(visibleRect /*图片显示的可视区域*/, decodeOptions);
                canvas.drawBitmap(bitmap, imageRect, viewRect /*最终显示在的view内的宽高*/, paint);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据测量出的宽高计算viewRect, 以及显示区域的高度
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger.d(TAG, "onMeasure()");
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();
        viewRect.set(0, 0, w, h);
        // Scales the view height into image rows so the band keeps the view's aspect ratio at full
        // image width; e.g. a 1080x1920 view over a 720-wide image gives 1920*720/1080 = 1280
        // rows.
        imageRect.bottom = h * imageWidth / w;
        visibleRect.bottom = visibleRect.top + imageRect.bottom;
        clampVisibleRect();
    }

    /**
     * 设置图片的输入流和文件路径, 输入流只用于读取图片宽高, 用完后关闭
     */
    public void setInputStream(InputStream is, String path) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
            decoder = BitmapRegionDecoder.newInstance(path, false);
            //imageRect的宽高初始都取图片宽度
            imageRect.set(0, 0, imageWidth, imageWidth);
            //初始显示区域高度为0, 在onMeasure中根据view的宽高设置
            visibleRect.set(0, 0, imageWidth, 0);
            // Posting moves the relayout and redraw to the UI thread; when the view is not
            // attached getHandler returns null and no refresh is queued.
            Handler handler = getHandler();
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();
                        invalidate();
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        gestureDetector.handleTouch(ev);
        return true;
    }
}
