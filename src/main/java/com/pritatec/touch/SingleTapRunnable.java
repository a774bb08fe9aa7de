/*
 * Runs after the double-tap timeout and acts on the tap only when no double tap came in between.
 */
package com.pritatec.touch;

class SingleTapRunnable implements Runnable {
    final FloatView owner;

    SingleTapRunnable(FloatView floatView) {
        owner=floatView;
    }

    @Override
    public void run() {
        if (!owner.doubleTapped) {
            owner.onSingleTap();
        }
    }
}
