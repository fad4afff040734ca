/*
 * Draws its text tightly around the glyph bounds instead of the usual line box. When removePadding
 * is on, onMeasure replaces the measured size with the width and height of the text's bounding
 * rectangle, and onDraw paints the text shifted so that rectangle's top-left corner lands at the
 * view's origin. Both steps refresh textBounds through measureText first.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.melnodex.games.aiword.R;

public class MyTextView extends AppCompatTextView {
    /**
     * The TextView's own paint, so the anti-alias and color set while drawing also apply to it.
     */
    private Paint paint = getPaint();
    private Rect textBounds = new Rect();
    /**
     * Stays true for the one-argument constructor, which reads no attributes.
     */
    private Boolean removePadding = true;

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NoPaddingTextView);
        removePadding = array.getBoolean(R.styleable.NoPaddingTextView_removeDefaultPadding, true);
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (removePadding) {
            measureText();
            // Bounds are relative to the baseline, so top is negative; e.g. left 2, right 82, top
            // -20, bottom 5 gives 80 by 25.
            setMeasuredDimension(textBounds.right - textBounds.left, -textBounds.top + textBounds.bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawAligned(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void drawAligned(Canvas canvas) {
        String text = measureText();

        int yStart = textBounds.bottom;
        int xStart = textBounds.left;

        textBounds.offsetTo(0, 0);

        paint.setAntiAlias(true);
        paint.setColor(getCurrentTextColor());
        // After offsetTo, bottom holds the height, so y is minus the old top: with left 2, top
        // -20, bottom 5 the text is drawn at x -2, y 20, flush with the top-left corner.
        canvas.drawText(text, -xStart, textBounds.bottom - yStart, paint);
    }

    private String measureText() {
        String text = getText().toString();
        int length = text.length();
        paint.getTextBounds(text, 0, length, textBounds);

        if (length == 0) {
            textBounds.right = textBounds.left;
        }

        return text;
    }
}
