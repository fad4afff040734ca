/*
 * Dims the whole view with a translucent mask except for a hole over a target view, and lets
 * touches inside the hole fall through while consuming all others. setTargetView converts the
 * target's screen position into this view's coordinates, stores the hole rectangle and redraws;
 * onDraw paints four rectangles around the hole.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.melnodex.games.aiword.R;

public class GuideView extends View {

    private Paint maskPaint;
    private Paint borderPaint;
    private Rect targetRect = null;
    private View targetView;

    public GuideView(Context context) {
        super(context);
        initPaint();
    }

    public GuideView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public GuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    public GuideView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        maskPaint = new Paint();
        maskPaint.setColor(ContextCompat.getColor(getContext(), R.color.mask3black));
    }

    public Rect getTargetRect() {
        return targetRect;
    }

    public void setTargetRect(Rect targetRect) {
        this.targetRect = targetRect;
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
       // Masking is drawn only after setTargetView has been called.
       if (targetView == null) {
           return;
       }
        // Left strip at full height, top strip to its right, right strip below that, bottom strip
        // under the hole: together they cover everything but targetRect.
        canvas.drawRect(0, 0, targetRect.left, getHeight(), maskPaint);
        canvas.drawRect(targetRect.left, 0, getWidth(), targetRect.top, maskPaint);
        canvas.drawRect(targetRect.right, targetRect.top, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(targetRect.left, targetRect.bottom, targetRect.right, getHeight(),
            maskPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float eventX = event.getX();
        float eventY = event.getY();
        // With no hole set, every touch is consumed.
        if (targetRect == null) {
            return true;
        }
        if (targetRect.contains((int) eventX, (int) eventY)) {
            // Returning false leaves the touch unconsumed so it goes on to the views beneath,
            // letting the target receive it.
            return false;
        }
        return true;
    }

    public void setTargetView(View targetView) {
        this.targetView = targetView;
        int[] location1 = new int[2];
        this.getLocationOnScreen(location1);

        int[] location2 = new int[2];
        targetView.getLocationOnScreen(location2);
        // Subtracting the two screen origins gives the target's offset here: guide at (0, 80) and
        // target at (100, 300) give a hole starting at (100, 220). Both views need to be laid out
        // for the positions and size to be real.
        int startX = location2[0] - location1[0];
        int startY = location2[1] - location1[1];
        targetRect = new Rect(startX, startY, startX + targetView.getWidth(), startY + targetView
                .getHeight());
        invalidate();
    }
}
