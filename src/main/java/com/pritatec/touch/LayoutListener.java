/*
 * Applies the saved ball position once, after a layout pass. A stored place with nonzero Y moves
 * the ball, a null or zero-Y place leaves it where it is, and the listener then removes itself
 * either way.
 */
package com.pritatec.touch;

import android.view.ViewTreeObserver;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final FloatView owner;

    LayoutListener(FloatView floatView){
        owner=floatView;
    }

    @Override
    public void onGlobalLayout() {
        int[] position = owner.windowController.loadPosition();
        if (position != null) {
            int x = position[0];
            int y = position[1];
            if (y != 0) {
                owner.windowController.moveView(owner.containerView, x, y);
            }
        }
        owner.containerView.getViewTreeObserver().removeGlobalOnLayoutListener(
                this);
    }
}
