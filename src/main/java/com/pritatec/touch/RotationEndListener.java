/*
 * Restarts the activity's rotation set each time it ends, which makes the socket wobble loop; the
 * loop stops once rotationSet is set to null, as DelayedAnimStarter and onDestroy do.
 */
package com.pritatec.touch;

import android.animation.Animator;

class RotationEndListener implements Animator.AnimatorListener {
    final AnimActivity activity;

    RotationEndListener(AnimActivity animActivity) {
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
        if (activity.rotationSet != null) {
            activity.rotationSet.start();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }
}
