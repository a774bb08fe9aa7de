package com.pritatec.touch.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Restarts the view at every end of the animation, unless it has been cancelled before.
 */
class ProgressAnimatorListener extends AnimatorListenerAdapter {
    boolean cancelled;
    final CircularProgressView view;

    ProgressAnimatorListener(CircularProgressView circularProgressView) {
        super();
        cancelled = false;
        view = circularProgressView;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // This flag is never reset, so after a cancel no later end restarts the view.
        cancelled = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!cancelled) {
            view.restart();
        }
    }
}
