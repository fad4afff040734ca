package com.melnodex.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;

/**
 * Image view for cropping: a fixed frame with the output's aspect ratio sits in the middle, and
 * the picture under it can be dragged, zoomed and turned by quarter turns. getCropImage returns
 * what the frame covers, scaled to the output size, as JPEG bytes.
 */
public class CropImageView extends ImageView {
    /**
     * One step scales by 1.25 when zooming in and by 0.8 when zooming out.
     */
    private static final float ZOOM_STEP = 1.25f;

    private final Matrix imageMatrix = new Matrix();
    private final RectF frame = new RectF();
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int cropWidth;
    private int cropHeight;
    private String errorHint;
    private float lastX;
    private float lastY;
    /**
     * Whether imageMatrix already fits the current picture. Clearing it makes fitImage place the
     * picture again, which drops any drag, zoom or turn.
     */
    private boolean matrixReady;

    public CropImageView(Context context) {
        super(context);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // MATRIX lets setImageMatrix alone decide where the picture sits.
        setScaleType(ScaleType.MATRIX);
        // Semi-transparent black for the area outside the frame.
        maskPaint.setColor(0x99000000);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        hintPaint.setColor(Color.WHITE);
        hintPaint.setTextAlign(Paint.Align.CENTER);
        hintPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Sets the output size (which also gives the frame's aspect ratio) and the size of the
     * bitmap that will be shown; call before setImageBitmap.
     */
    public void setCropAndBmpSize(int cropWidth, int cropHeight, int bmpWidth, int bmpHeight) {
        this.cropWidth = cropWidth;
        this.cropHeight = cropHeight;
        // The new ratio reaches the frame only when fitImage runs next, on the next setImageBitmap
        // or size change.
        matrixReady = false;
        requestLayout();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        errorHint = null;
        matrixReady = false;
        super.setImageBitmap(bm);
        // Does nothing before the view has a size; onSizeChanged then does the fitting.
        fitImage();
    }

    /** Text shown in the middle of the view instead of a picture, e.g. when decoding failed. */
    public void setErrorHint(String hint) {
        errorHint = hint;
        invalidate();
    }

    /** Turns the picture a quarter turn about the frame's centre, to the left when isLeft. */
    public void setImageRotate(boolean isLeft) {
        // A turned, non-square picture can stop covering the frame; coverFrame scales it back up.
        imageMatrix.postRotate(isLeft ? -90 : 90, frame.centerX(), frame.centerY());
        coverFrame();
    }

    /** Zooms the picture out (or in) one step about the frame's centre. */
    public void setImageZoom(boolean zoomOut) {
        float s = zoomOut ? 1f / ZOOM_STEP : ZOOM_STEP;
        // Zooming out is limited by coverFrame, which never lets the picture get smaller than what
        // covers the frame.
        imageMatrix.postScale(s, s, frame.centerX(), frame.centerY());
        coverFrame();
    }

    /** The part of the picture inside the frame at the output size, as JPEG bytes; null if none. */
    public byte[] getCropImage() {
        Drawable d = getDrawable();
        if (d == null || frame.isEmpty() || cropWidth <= 0 || cropHeight <= 0) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        // White under the picture, since JPEG keeps no transparency.
        canvas.drawColor(Color.WHITE);
        // These three steps map the frame onto the output. The picture's matrix is applied first,
        // then the frame's corner is moved to 0,0, then it is scaled. A 720px frame and a 300px
        // output scale by 300/720.
        canvas.scale(cropWidth / frame.width(), cropHeight / frame.height());
        canvas.translate(-frame.left, -frame.top);
        canvas.concat(imageMatrix);
        d.draw(canvas);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        out.compress(Bitmap.CompressFormat.JPEG, 90, bos);
        // The bitmap is no longer needed once the bytes are in the stream.
        out.recycle();
        return bos.toByteArray();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size places the frame and the picture again from scratch.
        matrixReady = false;
        fitImage();
    }

    /** Places the frame in the view and scales the picture to just cover it, centred. */
    private void fitImage() {
        Drawable d = getDrawable();
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        // With no output size set, the frame is square.
        float ratio = cropWidth > 0 && cropHeight > 0 ? (float) cropWidth / cropHeight : 1f;
        // The frame takes 90% of the width, or 90% of the height if it would be too tall. A
        // 1000x800 view with ratio 1 gives 900 wide, then 900 > 720, so 720x720.
        float frameW = w * 0.9f;
        float frameH = frameW / ratio;
        if (frameH > h * 0.9f) {
            frameH = h * 0.9f;
            frameW = frameH * ratio;
        }
        frame.set((w - frameW) / 2f, (h - frameH) / 2f, (w + frameW) / 2f, (h + frameH) / 2f);
        // The frame is updated even when the picture keeps its placement.
        if (d == null || matrixReady) {
            invalidate();
            return;
        }
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        // A drawable without an intrinsic size, such as a plain colour, is not placed.
        if (dw <= 0 || dh <= 0) {
            return;
        }
        // The larger ratio makes the picture cover the frame in both directions. A 2000x1000
        // picture on a 720x720 frame gives max(0.36, 0.72) = 0.72, i.e. 1440x720, centred.
        float scale = Math.max(frameW / dw, frameH / dh);
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(frame.centerX() - dw * scale / 2f, frame.centerY() - dh * scale / 2f);
        matrixReady = true;
        setImageMatrix(imageMatrix);
    }

    /** Keeps the frame fully covered: scales the picture up and moves it back when needed. */
    private void coverFrame() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF bounds = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // The picture's bounds in view coordinates after drag, zoom and turn.
        imageMatrix.mapRect(bounds);
        float scale = Math.max(frame.width() / bounds.width(), frame.height() / bounds.height());
        // Above 1 only when the picture is narrower or shorter than the frame.
        if (scale > 1f) {
            imageMatrix.postScale(scale, scale, frame.centerX(), frame.centerY());
            bounds.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            imageMatrix.mapRect(bounds);
        }
        // Once the picture is at least as large as the frame, at most one edge per axis can lie
        // inside it. The shift moves that edge back onto the frame.
        float dx = bounds.left > frame.left ? frame.left - bounds.left
                : bounds.right < frame.right ? frame.right - bounds.right : 0;
        float dy = bounds.top > frame.top ? frame.top - bounds.top
                : bounds.bottom < frame.bottom ? frame.bottom - bounds.bottom : 0;
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            // Without a picture, touches are handled as in a plain ImageView.
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // Returning true on DOWN is what brings the MOVE events that follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves by the finger's change since the last event; coverFrame then pulls the
                // picture back if the frame would show a gap.
                imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                lastX = event.getX();
                lastY = event.getY();
                coverFrame();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (errorHint != null) {
            canvas.drawText(errorHint, getWidth() / 2f, getHeight() / 2f, hintPaint);
            // The hint replaces the mask and the frame.
            return;
        }
        if (frame.isEmpty()) {
            return;
        }
        // Dims everything outside the frame, then outlines it.
        canvas.drawRect(0, 0, getWidth(), frame.top, maskPaint);
        // Top and bottom strips take the full width, left and right only the frame's height, so no
        // area is dimmed twice.
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, maskPaint);
        canvas.drawRect(frame, framePaint);
    }
}
