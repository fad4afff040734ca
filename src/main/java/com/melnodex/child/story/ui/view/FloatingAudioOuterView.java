/*
 * A floating circular player widget whose children are inflated from a layout in onFinishInflate:
 * a progress ring background, a circular cover, a mask and a play button. A PlayerListener
 * registered with MainPlayController receives playback callbacks. These set the ring progress, the
 * cover image and whether the cover rotates and the three bars bounce. onMeasure keeps a square
 * size, and onLayout places children by fractions of it and computes the bar rectangles.
 * ValueAnimators write bar tops and cover rotation through weak-referenced listeners, dispatchDraw
 * paints the bars, and detaching cancels the animators and unregisters the listener. A click opens
 * the play screen, first starting playback if nothing is playing.
 */
package com.melnodex.child.story.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.NullPlaybackCallbacks;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.media.StoryPlayback;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import app.display.DensityUtils;
import com.melnodex.ui.widget.CircleImageView;

import java.lang.ref.WeakReference;

/**
 * 悬浮的音频view
 */
public class FloatingAudioOuterView extends FrameLayout implements View.OnClickListener {

    private ImageView playButton;

    private FloatingAudioBgView bgView;

    private CircleImageView coverView;

    private CircleImageView maskView;

    /**
     * Last progress reported by onPlayRecord or onTimeUpdate. onPrepared reuses it as the current
     * value because that callback supplies only the new total.
     */
    private long currentPosition;

    private static final String TAG = FloatingAudioOuterView.class.getSimpleName();

    public FloatingAudioOuterView(@NonNull Context context) {
        this(context, null);
    }

    public FloatingAudioOuterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are stored in fields because the child views do not exist until onFinishInflate,
     * which passes them on to bgView. initPaints must run here, since layout writes into the
     * rectangles it creates.
     */
    public FloatingAudioOuterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FloatingAudioOuterView);
        progressWidth = attributes.getDimensionPixelSize(R.styleable.FloatingAudioOuterView_progWidth, DensityUtils.dpToPx(1.0F));
        compact = attributes.getBoolean(R.styleable.FloatingAudioOuterView_compact, false);
        attributes.recycle();
        initPaints();
    }

    private CircleImageView getCoverView() {
        return coverView;
    }

    /**
     * Static and weak-referenced, so the infinite animators do not keep a detached view in memory.
     * animType selects which field each update writes.
     */
    private static class AnimUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        private WeakReference<FloatingAudioOuterView> ownerRef;
        private int animType;

        public AnimUpdateListener(FloatingAudioOuterView owner, int animType) {
            this.ownerRef = new WeakReference<>(owner);
            this.animType = animType;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // If the view has been collected, the update is dropped and the animator keeps running
            // harmlessly.
            if (ownerRef.get() == null) return;

            FloatingAudioOuterView view = ownerRef.get();
            // Bar animators change only the top of each rectangle. The bottom stays at the base
            // from computeBars, so a bar's height is base minus the animated value.
            switch (animType) {
                case UPDATE_LEFT:
                    view.barLeft.top = (float) animation.getAnimatedValue();
                    view.postInvalidate();
                    break;
                case UPDATE_MIDDLE:
                    view.barMiddle.top = (float) animation.getAnimatedValue();
                    view.postInvalidate();
                    break;
                case UPDATE_RIGHT:
                    view.barRight.top = (float) animation.getAnimatedValue();
                    view.postInvalidate();
                    break;
                case UPDATE_ROTATION:
                    Float rotation = (float) animation.getAnimatedValue();
                    view.coverView.setRotation(rotation);
                    break;
            }
        }
    }

    /**
     * A non-static inner class, so the callbacks can write currentPosition and drive this view's
     * animations directly.
     */
    class PlayerListener extends NullPlaybackCallbacks {

        @Override
        public void onPlayRecord(CommonBean chapterinfo, long progress, long duration, long secProgress, long secDuration, boolean playing, boolean isDubPlay) {
            currentPosition = progress;
            updateProgress(progress, duration);
            updatePlaying(playing);
            updateCover(chapterinfo);
        }

        @Override
        public void onTimeUpdate(boolean visualOnly, long progress) {
            currentPosition = progress;
        }

        /**
         * The flag is inverted before use: true stops rotation and bars, and false starts them.
         */
        @Override
        public void onPauseChanged(boolean isPlaying) {
            updatePlaying(!isPlaying);
        }

        @Override
        public void onBookChanged(boolean flag, CommonBean m) {
            updateCover(m);
        }

        /**
         * The second argument is used as the total, paired with the last stored position.
         */
        @Override
        public void onPrepared(boolean seekFinished, long newProgress) {
            updateProgress(currentPosition, newProgress);
        }
    }

    private static final int UPDATE_LEFT = 0;
    private static final int UPDATE_RIGHT = 1;
    private static final int UPDATE_MIDDLE = 2;
    private static final int UPDATE_ROTATION = 3;

    private Paint barPaint;
    private RectF barLeft;
    private RectF barMiddle;
    private RectF barRight;

    /**
     * One instance is used both to register and to unregister, so removal matches what was added.
     */
    private StoryPlayback.PlaybackCallbacks playerListener = new PlayerListener();

    private int size;

    private int progressWidth;

    private boolean compact;

    /**
     * Gates bar drawing in dispatchDraw. stopBars clears it but does not invalidate, so the bars
     * vanish on the next redraw.
     */
    private boolean animating;

    /**
     * These stay zero until computeBars runs in onLayout, and startBars refuses to start while
     * they are zero.
     */
    private float bounceTop;
    private float bounceMidTop;
    private float bounceLow;
    private float bounceRightTop;

    private void updateProgress(long current, long total) {
        bgView.setProg(current, total);
    }

    private void updatePlaying(boolean playing) {
        if (playing) {
            startRotation();
            // startBars is posted rather than called inline, and it returns early if layout has
            // not yet filled the bounce values.
            post(new Runnable() {
                @Override
                public void run() {
                    startBars();
                }
            });
        } else {
            stopRotation();
            stopBars();
        }
    }

    ValueAnimator rotateAnimator;

    /**
     * The play button is hidden even when the rotation is already running. A new rotation turns
     * once every 10000 ms at a constant rate and repeats forever.
     */
    private void startRotation() {
        playButton.setVisibility(INVISIBLE);
        if (rotateAnimator != null && rotateAnimator.isRunning()) return;
        rotateAnimator = ValueAnimator.ofFloat(0, 360);
        rotateAnimator.addUpdateListener(new AnimUpdateListener(this, UPDATE_ROTATION));
        rotateAnimator.setDuration(10000);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.start();
    }

    /**
     * Cancelling stops updates without resetting the cover's rotation, so the cover stays at its
     * last angle.
     */
    private void stopRotation() {
        playButton.setVisibility(VISIBLE);
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    /**
     * Returns null for a null bean. An empty imageUrl falls back to the current book's imageUrl,
     * or to "" when there is no current book.
     */
    public static String getCoverUrl(CommonBean bean) {
        if (bean == null) {
            return null;
        }
        String coverUrl = bean.imageUrl;
        if (TextUtils.isEmpty(coverUrl)) {
            CommonBean book = PlaybackState.mCurBook;
            coverUrl = book == null ? "" : book.imageUrl;
        }
        return coverUrl;
    }

    private void initPaints() {
        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(Color.WHITE);
        barLeft = new RectF();
        barRight = new RectF();
        barMiddle = new RectF();
    }

    /**
     * 根据环的宽度计算出几个矩形区域
     */
    private void computeBars(int diamonsdEge) {
        // Width is the cover diameter. For example, size 64 with padding 10 gives width 44,
        // barWidth about 2.1, and base top 10 + 44*11/16 = 40.25.
        float width = size - diamonsdEge * 2;
        float barWidth = width / 21;
        float s = diamonsdEge;
        float top = s + width * 11 / 16;

        bounceTop = diamonsdEge + width * 3 / 8;
        // The 20 and 10 offsets are raw pixels, not scaled by size or density. With the example,
        // left moves between 20.25 and 26.5, middle between 30.25 and 21, and right between 26.5
        // and 37.5.
        bounceLow = top - 20;
        bounceMidLow = diamonsdEge + width * 1 / 4;
        bounceMidTop = top - 10;
        bounceRightTop = bounceTop;
        bounceRightLow = diamonsdEge + width * 5 / 8;

        float startLeft = width / 2 - barWidth * 15 / 4 + s;
        float startMiddle = width / 2 - barWidth / 2 + s;
        float startRight = width / 2 + barWidth * 11 / 4 + s;
        // Top equals bottom, so the bars have zero height until an animator moves their tops.
        barLeft.set(startLeft, top, startLeft + barWidth, top);
        barMiddle.set(startMiddle, top, startMiddle + barWidth, top);
        barRight.set(startRight, top, startRight + barWidth, top);

    }

    /**
     * A null bean leaves the current cover unchanged. An empty URL shows the built-in default
     * drawable instead of loading an image.
     */
    private void updateCover(CommonBean bean) {
        if (bean == null) return;

        maskView.setVisibility(VISIBLE);
        String coverUrl = getCoverUrl(bean);
        if (!TextUtils.isEmpty(coverUrl)) {
            ImageLoaderManager.getInstance().displayImage2(getCoverView(), coverUrl,
                    com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager.createOptions(R.drawable.ic_audio_rec_default, 0));
        } else {
            getCoverView().setImageResource(R.drawable.ic_audio_play_default);
        }
    }


    ValueAnimator barLeftAnimator;
    ValueAnimator barMiddleAnimator;
    ValueAnimator barRightAnimator;

    /**
     * Update listeners are removed before cancel, so no further writes to the bar tops happen
     * after stopping.
     */
    public void stopBars() {
        animating = false;
        if (barLeftAnimator != null) {
            barLeftAnimator.removeAllUpdateListeners();
            barLeftAnimator.cancel();
            barLeftAnimator = null;
        }
        if (barMiddleAnimator != null) {
            barMiddleAnimator.removeAllUpdateListeners();
            barMiddleAnimator.cancel();
            barMiddleAnimator = null;
        }
        if (barRightAnimator != null) {
            barRightAnimator.removeAllUpdateListeners();
            barRightAnimator.cancel();
            barRightAnimator = null;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Drawn after super.dispatchDraw, so the bars appear on top of the cover and mask.
        if (animating) {
            canvas.drawRect(barLeft, barPaint);
            canvas.drawRect(barMiddle, barPaint);
            canvas.drawRect(barRight, barPaint);
        }

    }

    @Override
    public void onClick(View v) {
        // A chapter id of -1 means nothing is selected, so the user is shown a toast and the play
        // screen is not opened.
        if (PlaybackState.getCurrentChapterId() == -1) {
            ToastUtils2.show("请您先选择要播放的音频");
            return;
        }

        // Toggles only when not playing, so a click never pauses playback.
        if (!MainPlayController.getInstance().isPlaying()) {
            MainPlayController.getInstanceForContext(getContext()).togglePlayPause();
        }
        PlayActivity.startWithFlag(getContext(), true, "");
    }

    /**
     * Tears down all four animators in the same way as stopBars and stopRotation, so nothing keeps
     * running after the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (rotateAnimator != null) {
            rotateAnimator.removeAllUpdateListeners();
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
        if (barLeftAnimator != null) {
            barLeftAnimator.removeAllUpdateListeners();
            barLeftAnimator.cancel();
            barLeftAnimator = null;
        }
        if (barMiddleAnimator != null) {
            barMiddleAnimator.removeAllUpdateListeners();
            barMiddleAnimator.cancel();
            barMiddleAnimator = null;
        }
        if (barRightAnimator != null) {
            barRightAnimator.removeAllUpdateListeners();
            barRightAnimator.cancel();
            barRightAnimator = null;
        }
        // Unregisters through getInstanceForContext, while registration in onFinishInflate went
        // through getInstance.
        MainPlayController.getInstanceForContext(getContext()).removeListener(playerListener);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Inflates into this view, so every method that touches bgView, coverView, maskView or
        // playButton depends on this having run.
        View view = inflate(getContext(), R.layout.v_flaoting_audio, this);
        bgView = view.findViewById(R.id.v_audio_bg);
        bgView.setProgWidth(progressWidth);
        bgView.setBitmapHidden(compact);

        coverView = view.findViewById(R.id.iv_circle_image);
        maskView = view.findViewById(R.id.iv_mask);
        playButton = view.findViewById(R.id.iv_play);
        this.setOnClickListener(this);

        MainPlayController.getInstance().addListener(playerListener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        bgView.layout(0, 0, size, size);
        //封面和遮罩层
        int padding = compact ? size * 3 / 32 : size * 5 / 32;
        // Non-compact size 64 gives a cover inset of 10, so the cover spans 10..54. The ring's
        // stroke, centered half a stroke width outside this edge, ends at the cover's rim.
        coverView.layout(padding, padding, size - padding, size - padding);
        maskView.layout(padding, padding, size - padding, size - padding);
        // Size 64 gives a play inset of 24 (non-compact) or 22 (compact), centering a small icon.
        int playPadding = compact ? size * 7 / 20 : size * 15 / 40;
        playButton.layout(playPadding, playPadding, size - playPadding, size - playPadding);
        computeBars(padding);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // size is the smaller side and is used for all child placement, but the view itself is
        // measured as width by width.
        size = Math.min(width, height);
        setMeasuredDimension(width, width);
    }


    /**
     * All three bar durations are 800 ms. The rotation uses its own 10000 ms literal.
     */
    private static final int PULSE_DURATION_MS = 800;
    private static final int SWEEP_DURATION_MS = 800;
    private static final int SWEEP_DURATION_ALT_MS = 800;
    private static final int ROTATE_DURATION_MS = 800;
    private float bounceMidLow;
    private float bounceRightLow;


    public void startBars() {
        // Zero values mean layout has not yet computed the bar ranges, so starting now would
        // animate toward zero.
        if (bounceLow == 0 || bounceTop == 0) {
            return;
        }
        // Bars already running are kept, as startRotation keeps a running rotation.
        if (barLeftAnimator != null && barLeftAnimator.isRunning()) return;

        // Set before the animators start so that their first updates are drawn.
        animating = true;

        barLeftAnimator = ValueAnimator.ofFloat(bounceLow, bounceTop, bounceLow);
        barLeftAnimator.addUpdateListener(new AnimUpdateListener(this, UPDATE_LEFT));
        barLeftAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        barLeftAnimator.setDuration(PULSE_DURATION_MS);
        barLeftAnimator.setRepeatCount(ValueAnimator.INFINITE);
        barLeftAnimator.start();

        barMiddleAnimator = ValueAnimator.ofFloat(bounceMidTop, bounceMidLow, bounceMidTop);
        barMiddleAnimator.addUpdateListener(new AnimUpdateListener(this, UPDATE_MIDDLE));
        barMiddleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        barMiddleAnimator.setDuration(SWEEP_DURATION_MS);
        barMiddleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // The 400 ms and 600 ms start delays stagger the middle and right bars behind the left
        // one, so the three bounce out of step.
        barMiddleAnimator.setStartDelay(400);
        barMiddleAnimator.start();

        barRightAnimator = ValueAnimator.ofFloat(bounceRightLow, bounceRightTop, bounceRightLow);
        barRightAnimator.addUpdateListener(new AnimUpdateListener(this, UPDATE_RIGHT));
        barRightAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        barRightAnimator.setDuration(SWEEP_DURATION_ALT_MS);
        barRightAnimator.setRepeatCount(ValueAnimator.INFINITE);
        barRightAnimator.setStartDelay(600);
        barRightAnimator.start();

    }

    /**
     * 设置进度条粗细
     */
    public void setProgWidth(int width) {
        // Forwards to the ring view only. The stored progressWidth and the arc inset stay as they
        // were until the ring view's next size change.
        bgView.setProgWidth(width);
    }
}
