/*
 * Posted five seconds after the ball first appears, to fade it if no press has happened yet.
 */
package com.pritatec.touch;

class ShowDelayRunnable implements Runnable {
    final FloatView owner;

    ShowDelayRunnable(FloatView floatView){
        owner=floatView;

    }

    @Override
    public void run() {
        // 尚未被触摸过时应用透明度
        if (owner.downTime == 0) {
            owner.applyAlpha();
        }
    }
}
