/*
 * Draws a square audio button. In play state it draws playIcon plus a clockwise progress arc that
 * starts at the top; in any other state it draws pauseIcon with no arc. setProgress both moves the
 * arc and switches to play state, while setDuration sets the divisor for the arc fraction.
 */
package com.melnodex.child.story.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.child.games.babysong.R;
import app.display.DensityUtils;

public class AudioProgressView extends View {
    public static final int STATE_PLAY = 1;
    public static final int STATE_PAUSE = 2;

    /**
     * -1 matches neither constant, so a new view draws pauseIcon until a state or progress is set.
     */
    private int state = -1;
    private int progress = 0;
    /**
     * duration starts at 1 and setDuration rejects non-positive values, which keeps the arc
     * division from dividing by zero.
     */
    private int duration = 1;

    private Paint paint;
    private RectF arcBounds;
    private RectF bounds;
    private Bitmap playIcon;
    private Bitmap pauseIcon;

    public AudioProgressView(@NonNull Context context) {
        super(context);
        initView();
    }

    public AudioProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AudioProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#5ed0dc"));
        paint.setStyle(Paint.Style.STROKE);

        bounds = new RectF();
        arcBounds = new RectF();
        playIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_audio_play);
        pauseIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_audio_pause);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (state == STATE_PLAY){
            canvas.drawBitmap(playIcon, null, bounds, null);
            // The division is done in integers before the result becomes a float. Progress 30 of
            // duration 120 gives 90 degrees, and progress 1 of 7 gives 51, not 51.4.
            float sweepAngle = 360 * progress / duration;
            // A start angle of -90 begins the arc at the top, and a positive sweep runs clockwise.
            canvas.drawArc(arcBounds, -90, sweepAngle, false, paint);
        } else {
            canvas.drawBitmap(pauseIcon, null, bounds, null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Taking the smaller side makes the view square, so the icon and arc stay circular.
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
        int strokeWidth = DensityUtils.dpToPx(getContext(), 2.0F);
        paint.setStrokeWidth(strokeWidth);
        bounds.set(0, 0, size, size);
        // Insetting the arc bounds by half the stroke width keeps the 2dp stroke inside the view.
        int padding = strokeWidth / 2;
        arcBounds.set(padding, padding, size - padding, size - padding);
    }

    public int getState() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public void setDuration(int duration) {
        if (duration <= 0){
            return;
        }
        this.duration = duration;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        setState(STATE_PLAY);
        // postInvalidate schedules a redraw and may be called off the UI thread.
        postInvalidate();
    }

    public void setState(int state) {
        // Setting the current state again returns early without a redraw.
        if (this.state == state){
            return;
        }
        this.state = state;
        postInvalidate();
    }
}
