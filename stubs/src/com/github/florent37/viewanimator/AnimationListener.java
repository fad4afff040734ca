// Stand-in for ViewAnimator (com.github.florent37:viewanimator), which no registry serves.
package com.github.florent37.viewanimator;

/** Listeners of a {@link ViewAnimator} step. */
public interface AnimationListener {

    /** Called when a step has ended. */
    interface Stop {
        void onStop();
    }
}
