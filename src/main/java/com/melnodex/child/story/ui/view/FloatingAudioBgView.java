/*
 * A square view that draws a decoded bitmap filling its bounds and a progress arc over it. The arc
 * starts at the top and sweeps clockwise in proportion to current over total. onSizeChanged
 * derives both rectangles from the width. The stroke width and bitmapHidden change the arc inset,
 * so they take effect on the next size change.
 */
package com.melnodex.child.story.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.melnodex.child.games.babysong.R;
import app.display.DensityUtils;

public class FloatingAudioBgView extends View {

    private Bitmap bitmap;

    private Paint ringPaint;
    private Paint bitmapPaint;

    private RectF arcRect;

    private Rect srcRect;

    private RectF dstRect;

    /**
     * One dp converted to pixels. Half of this is subtracted from the inset so the stroke sits
     * just inside the computed edge.
     */
    private int progressWidth = DensityUtils.dpToPx(1.0F);

    /**
     * When true, onDraw skips the bitmap and onSizeChanged uses a smaller arc inset. Setting it
     * does not recompute the rectangle or redraw.
     */
    private boolean bitmapHidden = false;

    private int viewSize;

    private float sweepAngle = 0;

    public FloatingAudioBgView(Context context) {
        super(context);
        init();
    }

    private void init() {
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_audio_playing_float);
        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        dstRect = new RectF();
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(getResources().getColor(R.color.playing_audio_color));
        ringPaint.setStrokeWidth(progressWidth);
        ringPaint.setStyle(Paint.Style.STROKE);

        arcRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!bitmapHidden) {
            canvas.drawBitmap(bitmap, srcRect, dstRect, bitmapPaint);
        }
        // Starts at 270 degrees, the top of the circle. With useCenter false, only the ring
        // outline is stroked.
        canvas.drawArc(arcRect, 270, sweepAngle, false, ringPaint);
    }

    public FloatingAudioBgView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingAudioBgView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 设置进度条粗细
     */
    public void setProgWidth(int width) {
        progressWidth = width;
        if (ringPaint != null) {
            ringPaint.setStrokeWidth(progressWidth);
        }
    }

    public void setBitmapHidden(boolean hidden) {
        bitmapHidden = hidden;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        viewSize = w;
        // Only the width is used. For example, viewSize 64 with a 2 px stroke gives 64*5/32 - 1 =
        // 9, so the arc spans 9..55. With bitmapHidden, 64*3/32 - 1 = 5.
        int padding = viewSize * 5 / 32 - progressWidth / 2;
        if (bitmapHidden) {
            padding = viewSize * 3 / 32 - progressWidth / 2;
        }
        arcRect.set(padding, padding, viewSize - padding, viewSize - padding);
        dstRect.set(0, 0, viewSize, viewSize);
    }

    public void setProg(final long current, final long total) {
        if (total <= 0) return;
        // Integer division on longs happens before the float assignment: 30 of 120 gives 90
        // degrees, and 1 of 7 gives 51 instead of 51.4. A total of zero or less returns without
        // changing the arc or redrawing.
        sweepAngle = current * 360 / total;
        invalidate();
    }
}
