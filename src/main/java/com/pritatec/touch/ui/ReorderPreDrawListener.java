/*
 * Runs once, just before the first draw after an adapter move. It removes itself, animates the
 * cells between the old and new positions from their old places, then records the new drag
 * position. Returning true lets the draw go ahead.
 */
package com.pritatec.touch.ui;

import android.view.ViewTreeObserver;

class ReorderPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final DragGridView owner;
    private final ViewTreeObserver observer;
    private final int targetPosition;

    ReorderPreDrawListener(DragGridView gridView, ViewTreeObserver viewTreeObserver,
                           int targetPosition) {
        this.owner = gridView;
        this.observer = viewTreeObserver;
        this.targetPosition = targetPosition;
    }

    @Override
    public boolean onPreDraw() {
        observer.removeOnPreDrawListener(this);
        owner.animateShift(owner.dragPosition, targetPosition);
        owner.dragPosition = targetPosition;
        return true;
    }

}
