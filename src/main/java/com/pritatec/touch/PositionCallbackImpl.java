/*
 * Runs when the long delay after a touch ends and restores the ball's transparency, unless the
 * panel is locked open.
 */
package com.pritatec.touch;

import com.pritatec.touch.delay.LongDelayTrigger;

class PositionCallbackImpl implements LongDelayTrigger.LongDelayCallback {
    final FloatView owner;

    PositionCallbackImpl(FloatView floatView) {
        owner=floatView;

    }

    @Override
    public void onTrigger() {
        if (!owner.dockController.isLocked()) {
            owner.applyAlpha();
        }
    }
}
