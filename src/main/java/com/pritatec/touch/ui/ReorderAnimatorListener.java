/*
 * Turns reordering off while a shift animation runs and back on when it ends, so handleReorder
 * ignores new targets until the cells settle.
 */
package com.pritatec.touch.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ReorderAnimatorListener extends AnimatorListenerAdapter {

    final DragGridView owner;

    ReorderAnimatorListener(DragGridView gridView) {
        this.owner = gridView;
    }

    @Override
    public void onAnimationStart(Animator cannotPressItemAnimator) {
        owner.reorderEnabled = false;
    }

    @Override
    public void onAnimationEnd(Animator cannotPressItemAnimator) {
        owner.reorderEnabled = true;
    }
}
