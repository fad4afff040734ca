/*
 * Paints a filled header shape: a rectangle across the top of the view followed by a
 * downward-bulging curve along its bottom edge, with the fill shaded by a horizontal gradient. The
 * constructor reads the arc height and two colours from XML attributes, onMeasure records the
 * size, onSizeChanged builds the gradient across the measured width, and onDraw uses both. With
 * lgColor left unset it equals bgColor, so the gradient is a flat colour.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.melnodex.games.aiword.R;

public class ArcView extends View {
    private Paint paint;
    /**
     * Vertical pixels taken by the curved bottom band; 0 by default, which leaves only the
     * rectangle.
     */
    private int arcHeight;
    private int viewWidth;
    private int viewHeight;
    private int bgColor;
    private int lgColor;
    private Rect clipRect = new Rect(0, 0, 0, 0);
    private Path arcPath = new Path();
    private LinearGradient gradient;

    public ArcView(Context context) {
        this(context, null);
    }

    public ArcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ArcView);
        arcHeight = ta.getDimensionPixelSize(R.styleable.ArcView_arcHeight, 0);
        bgColor = ta.getColor(R.styleable.ArcView_bgColor, Color.parseColor("#303F9F"));
        lgColor = ta.getColor(R.styleable.ArcView_lgColor, bgColor);
        paint = new Paint();
        paint.setAntiAlias(true);
        ta.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bgColor);
        // The rectangle stops arcHeight pixels above the bottom so the curve can fill the band
        // below it.
        clipRect.set(0, 0, viewWidth, viewHeight - arcHeight);
        canvas.drawRect(clipRect, paint);
        arcPath.moveTo(0, viewHeight - arcHeight);
        // With the control point at the bottom centre, the curve's lowest point is halfway into
        // the band: for height 200 and arcHeight 40 the ends sit at y 160 and the middle reaches
        // 0.25*160 + 0.5*200 + 0.25*160 = 180.
        arcPath.quadTo(viewWidth >> 1, viewHeight, viewWidth, viewHeight - arcHeight);
        canvas.drawPath(arcPath, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int measureModeW = MeasureSpec.getMode(widthMeasureSpec);
        final int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
        final int measureModeH = MeasureSpec.getMode(heightMeasureSpec);
        // A dimension is only taken from the spec in EXACTLY mode; otherwise the last stored value
        // is kept, which starts at 0.
        if (measureModeW == MeasureSpec.EXACTLY) {
            viewWidth = measuredWidth;
        }
        if (measureModeH == MeasureSpec.EXACTLY) {
            viewHeight = measuredHeight;
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Because the paint carries this shader, it replaces the solid bgColor set in onDraw; the
        // gradient runs from bgColor at x 0 to lgColor at the right edge and clamps beyond.
        gradient = new LinearGradient(0, 0, getMeasuredWidth(), 0, bgColor, lgColor, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
    }
}
