/*
 * Shows a sentence's text centered in the view and keeps a running time count for it. start runs a
 * background Timer whose ticks hop onto the UI thread through post, adding 50 ms to elapsed and
 * redrawing each time; pause cancels the Timer and adds the time since the last tick. onDraw
 * paints the text in the normal color and then a highlight-colored copy clipped on the left.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.games.aiword.ui.model.Sentence;
import com.melnodex.games.aiword.utils.DisplayUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ReadTextView extends View {
    private TextView textView;
    private int textColor = 0xff000000;
    private int highlightColor = 0xffff0000;
    private Paint paint;
    /**
     * Milliseconds counted so far; it is never reset by start or setSentence.
     */
    private int elapsed = 0;
    private boolean running = false;
    private Sentence sentence;
    private Timer timer = new Timer();
    /**
     * Clock time of the most recent tick, still 0 before the first one.
     */
    private long startTime = 0;

    public ReadTextView(@NonNull Context context) {
        super(context);
        initPaint();
    }

    public ReadTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public ReadTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public ReadTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(textColor);
        paint.setStrokeWidth(1);
        paint.setTextAlign(Paint.Align.CENTER);
        // 30 dp converted to pixels for this display.
        paint.setTextSize(DisplayUtils.dpToPx(getContext(), 30));
        AssetManager mgr=getContext().getAssets();
        Typeface typeface= Typeface.createFromAsset(mgr, "fonts/hanzi.otf");
    }
    public void destroy(){
        pause();
        // Must be the last call, as start and pause use timer without a null check.
        timer=null;
    }
    class TickTask extends TimerTask{

        @Override
        public void run() {
            // The tick runs on the Timer's thread; posting keeps the counter and the redraw on the
            // UI thread.
            post(new Runnable() {
                @Override
                public void run() {
                    elapsed += 50;
                    invalidate();
                    startTime = System.currentTimeMillis();
                }
            });

        }
    }
    public void start(){
        timer.cancel();
        timer = new Timer();
        // First tick at once, then every 50 ms.
        timer.schedule(new TickTask(),0L,50L);
    }
    /**
     * A java.util.Timer cannot schedule again once cancelled, so start creates a new one.
     */
    public void pause(){
        running = false;
        timer.cancel();
        if(startTime != 0){
            // E.g. last tick at 1000 and pause at 1030 adds the remaining 30 ms.
            elapsed += (System.currentTimeMillis() - startTime);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        int w = super.getWidth();
        int h = super.getHeight();
        if(sentence != null){
            paint.setColor(textColor);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float baseY = h/2 - metrics.bottom/2 - metrics.top/2;
            float textW = paint.measureText(sentence.text);
            canvas.drawText(sentence.text, w/2, baseY, paint);
            canvas.save();
            // With factor 0 the clip ends where the centered text begins: w 300 and text width 100
            // give 100.
            int clipWidth  =  (int)((w-textW)/2  + textW * 0.0f);
            canvas.clipRect(new Rect(0, 0, clipWidth, h));
            paint.setColor(highlightColor);
            canvas.drawText(sentence.text, w/2, baseY, paint);
            canvas.restore();
        }
    }

    public void setSentence(Sentence sentence) {
        this.sentence = sentence;
        invalidate();
    }
}
