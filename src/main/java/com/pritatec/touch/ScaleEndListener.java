package com.pritatec.touch;

import android.animation.Animator;

class ScaleEndListener implements Animator.AnimatorListener {
    final AnimActivity activity;

    ScaleEndListener(AnimActivity animActivity) {
        activity = animActivity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // onDestroy clears scaleSet, and this check keeps the listener from calling start() on null
        // afterwards.
        if (activity.scaleSet != null) {
            activity.scaleSet.start();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }
}
