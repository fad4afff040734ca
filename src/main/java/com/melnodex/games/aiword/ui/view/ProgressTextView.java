/*
 * Draws one line of centered text twice, first in the normal color and then in the highlight color
 * clipped to a left portion, so the highlight sweeps across the text as progress grows from 0 to
 * 1. Size and both colors come from layout attributes with built-in fallbacks, and setText
 * restarts the sweep at zero.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.games.aiword.HanziRepository;
import com.melnodex.games.aiword.R;

public class ProgressTextView extends View {
    private Paint paint;
    private String text;
    private float progress;
    private int textColor = 0xff000000;
    private int highlightColor = 0xffff0000;
    /**
     * Pixels, since it is passed straight to Paint.setTextSize; a textSize attribute is converted
     * to pixels first.
     */
    private int textSize = 16;

    public ProgressTextView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public ProgressTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ProgressTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ProgressTextView(Context context,  AttributeSet attrs, int defStyleAttr,  int defStyleRes) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressTextView);
            if (a.hasValue(R.styleable.ProgressTextView_textSize)) {
                textSize = a.getDimensionPixelSize(R.styleable.ProgressTextView_textSize, textSize);
            }
            if (a.hasValue(R.styleable.ProgressTextView_normalColor)) {
                textColor = a.getInteger(R.styleable.ProgressTextView_normalColor, textColor);
            }
            if (a.hasValue(R.styleable.ProgressTextView_highlightColor)) {
                highlightColor = a.getInteger(R.styleable.ProgressTextView_highlightColor, highlightColor);
            }
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(textSize);
        paint.setTypeface(HanziRepository.getTypeface());
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if(TextUtils.isEmpty(text)){
            return;
        }
        int w = super.getWidth();
        int h = super.getHeight();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Centers the text vertically: e.g. h 100 with font top -30 and bottom 8 gives 50 - 4 + 15
        // = 61.
        float baseY = h/2 - metrics.bottom/2 - metrics.top/2;
        float textW = paint.measureText(text);
        paint.setColor(textColor);
        canvas.drawText(text, w/2, baseY, paint);
        // save and restore keep the clip from affecting later drawing on this canvas.
        canvas.save();
        // Left edge of the centered text plus the progress share of its width; w 300, text width
        // 100 and progress 0.5 give 100 + 50 = 150.
        int clipWidth  =  (int)((w-textW)/2  + textW * progress);
        canvas.clipRect(new Rect(0, 0, clipWidth, h));
        paint.setColor(highlightColor);
        canvas.drawText(text, w/2, baseY, paint);
        canvas.restore();
    }

    public void setProgress(float progress){
        // Redraws only when the value actually changes.
        if(this.progress != progress){
            this.progress = progress;
            invalidate();
        }
    }
    public void setText(String text){
        this.text = text;
        this.progress = 0.0F;
        invalidate();
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        // The paint exists once any constructor has run; the new size shows at the next redraw.
        if(paint != null){
            paint.setTextSize(textSize);
        }
    }
}
