package com.pritatec.touch;

import android.animation.Animator;
import android.animation.AnimatorSet;

class SparksAnimListener implements Animator.AnimatorListener {
    private final AnimatorSet sequence;
    final AnimActivity activity;

    SparksAnimListener(AnimActivity animActivity, AnimatorSet outAnimSet) {
        activity = animActivity;
        this.sequence = outAnimSet;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The end of the fade-in set triggers the fade-out and drift set held in sequence.
        sequence.start();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }
}
