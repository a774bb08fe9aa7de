package com.pritatec.touch.util;

import android.animation.Animator;
import android.view.View;

/**
 * Only onAnimationEnd does work: it hands the view to DrawableUtils.onPressAnimationEnd. The other callbacks
 * are empty.
 */
class ClickAnimationListener implements Animator.AnimatorListener {

    private final View view;

    ClickAnimationListener(View view) {
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    	DrawableUtils.onPressAnimationEnd(view);
    }

    @Override          
    public void onAnimationCancel(Animator animation) {
    }    
}
