/*
 * Finishes the AnimActivity it was built with once the animation it listens to ends, so the screen
 * closes only after the last frame; start and repeat events do nothing.
 */
package com.pritatec.touch;

import android.view.animation.Animation;

/**
 * Ends the clean screen when the socket has flown up.
 */
class SocketAnimationListener implements Animation.AnimationListener {
    final AnimActivity activity;

    SocketAnimationListener(AnimActivity animActivity) {
        activity = animActivity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.finish();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
