/*
 * Turns a quick second tap into a like: a heart pops up at the touch point, floats away and is
 * removed, and the like listener is notified. The touch handling and the click wrapper share
 * lastTapTime and likeCount. A single tap's click is held back for doubleTapInterval and dropped
 * if another tap arrives or a heart is still animating. Each heart runs a short pop animation,
 * then a float-and-fade animation whose end removes the view.
 */
package com.melnodex.child.story.ui.view;

import com.melnodex.child.story.data.Callbacks;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.melnodex.child.games.babysong.R;

import java.util.Random;

public class LikeLayout extends RelativeLayout {
    /**
     * Maximum gap in milliseconds between two touch-downs for the second to count as a like; also
     * the delay before an ordinary click is delivered.
     */
    private static final int doubleTapInterval = 200;
    private Drawable heartDrawable;

    /**
     * Time of the latest touch-down in ms; a pending click compares against it to learn whether
     * another tap came after it.
     */
    private long lastTapTime = 0;

    private Callbacks.ResultCallback<Object> likeListener;

    private View.OnClickListener clickListener;
    /**
     * Number of hearts currently on screen; raised in spawnHeart and lowered when a heart's float
     * animation ends, so clicks are suppressed while it is above zero.
     */
    private int likeCount = 0;

    private boolean likeEnabled = true;

    public LikeLayout(Context context) {
        this(context, null);
    }

    private void spawnHeart(float x, float y) {
        likeCount++;
        int width = heartDrawable.getIntrinsicWidth();
        int height = heartDrawable.getIntrinsicHeight();

        LayoutParams params = new LayoutParams(width, height);

        // Margins put the heart's bottom centre at the touch point: a 60x60 heart touched at (300,
        // 400) gets left 270 and top 340.
        params.leftMargin = (int) (x - width / 2);
        params.topMargin = (int) (y - height);

        final ImageView likeIcon = new ImageView(getContext());
        // MATRIX scale type is needed for the rotation matrix set below to take effect.
        likeIcon.setScaleType(ImageView.ScaleType.MATRIX);
        Matrix matrix = new Matrix();
        // randomRotation yields whole degrees from -10 to 9, so each heart tilts slightly
        // differently.
        matrix.postRotate(randomRotation());
        likeIcon.setImageMatrix(matrix);
        likeIcon.setImageDrawable(heartDrawable);
        likeIcon.setLayoutParams(params);

        addView(likeIcon);

        AnimatorSet set1 = createPopAnimator(likeIcon);
        final AnimatorSet set2 = createFloatAnimator(likeIcon);

        set1.start();
        // The float animation starts only once the pop has ended, and its own end removes the
        // heart and lowers the count.
        set1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                set2.start();
            }
        });
        set2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                removeView(likeIcon);
                likeCount--;
            }
        });
    }

    private AnimatorSet createFloatAnimator(ImageView likeIcon) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(likeIcon, "alpha", new float[]{1.0f, 0.1f});
        ObjectAnimator scalex = ObjectAnimator.ofFloat(likeIcon, "scaleX", new float[]{1.0f, 2.0f});
        ObjectAnimator scaley = ObjectAnimator.ofFloat(likeIcon, "scaleY", new float[]{1.0f, 2.0f});
        // Over 500 ms the heart fades to 0.1 alpha, doubles in size and rises 150 px.
        ObjectAnimator transy = ObjectAnimator.ofFloat(likeIcon, "translationY", new float[]{0.0f, -150.0f});

        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(alpha, scalex, scaley, transy);
        set2.setDuration(500);
        return set2;
    }

    private AnimatorSet createPopAnimator(ImageView likeIcon) {
        // A 100 ms pop shrinks the heart from 1.2x back to its normal size.
        ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(likeIcon, "scaleX", new float[]{1.2f, 1f});
        ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(likeIcon, "scaleY", new float[]{1.2f, 1f});
        AnimatorSet set1 = new AnimatorSet();
        set1.playTogether(scaleX1, scaleY1);
        set1.setDuration(100);
        return set1;
    }

    private void initClickHandler() {
        // Hearts grow to twice their size while floating; turning off child clipping lets them
        // draw beyond their own bounds.
        setClipChildren(false);
        // Installs the internal wrapper on the superclass, since the overridden setOnClickListener
        // only stores the caller's listener.
        super.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View view) {
                if (clickListener != null && likeCount == 0) {
                    // Captures the tap time this click belongs to; a later touch-down changes
                    // lastTapTime and so cancels delivery.
                    final long tapTime = lastTapTime;
                    // Deliver the click only if no second tap (a like) followed within the interval
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again after the delay because a like may have happened
                            // meanwhile; with likeCount still above zero the click is dropped.
                            if (clickListener != null && tapTime == lastTapTime && likeCount == 0) {
                                clickListener.onClick(view);
                            }
                        }
                    }, doubleTapInterval);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With likes disabled, lastTapTime is left untouched and touches go straight to the
        // superclass, so clicks still pass through the delayed wrapper.
        if (!likeEnabled) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            final long tapTime2 = System.currentTimeMillis();
            // Example: downs at 1000 and 1150 ms differ by 150, under 200, so the second spawns a
            // heart; a third at 1300 is within 200 of 1150 and spawns another.
            if (tapTime2 - lastTapTime < doubleTapInterval) {
                spawnHeart(event.getX(), event.getY());
                if (likeListener != null) {
                    likeListener.onResult(null, null);
                }
                lastTapTime = tapTime2;
                // Consuming the like's touch-down skips the superclass handling for it.
                return true;
            }
            lastTapTime = tapTime2;
        }
        return super.onTouchEvent(event);
    }

    public LikeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The heart drawable is loaded once and shared by every spawned heart view.
        heartDrawable = getResources().getDrawable(R.drawable.icon_like_heart);
        initClickHandler();
    }

    private float randomRotation() {
        return new Random().nextInt(20) - 10;
    }

    public void setLikeEnable(boolean enable) {
        likeEnabled = enable;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener onClickListener) {
        // Stores the listener rather than replacing the internal wrapper, which decides when it is
        // called.
        this.clickListener = onClickListener;
    }

    public void setOnLikeListener(Callbacks.ResultCallback<Object> likeListener) {
        this.likeListener = likeListener;
    }
}
