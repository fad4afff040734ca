// Stand-in for ViewAnimator (com.github.florent37:viewanimator), which no registry serves.
package com.github.florent37.viewanimator;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** Collects the property changes of one step for some views; the step's settings go to its {@link ViewAnimator}. */
public class AnimationBuilder {

    private final ViewAnimator viewAnimator;
    private final View[] views;
    private final List<Animator> animators = new ArrayList<>();

    AnimationBuilder(ViewAnimator viewAnimator, View... views) {
        this.viewAnimator = viewAnimator;
        this.views = views;
    }

    /** Scales X and Y together through the given values (one value: from the current scale to it). */
    public AnimationBuilder scale(float... values) {
        for (View view : views) {
            animators.add(ObjectAnimator.ofFloat(view, "scaleX", values));
            animators.add(ObjectAnimator.ofFloat(view, "scaleY", values));
        }
        return this;
    }

    List<Animator> createAnimators() {
        return animators;
    }

    public AnimationBuilder duration(long duration) {
        viewAnimator.duration(duration);
        return this;
    }

    public AnimationBuilder startDelay(long startDelay) {
        viewAnimator.startDelay(startDelay);
        return this;
    }

    public AnimationBuilder onStop(AnimationListener.Stop listener) {
        viewAnimator.onStop(listener);
        return this;
    }

    public AnimationBuilder thenAnimate(View... views) {
        return viewAnimator.thenAnimate(views);
    }

    public ViewAnimator start() {
        viewAnimator.start();
        return viewAnimator;
    }
}
