package com.pritatec.touch;

import com.b.a.c;

class DelayedAnimStarter implements Runnable {
    final AnimActivity activity;

    DelayedAnimStarter(AnimActivity anAct) {
        activity = anAct;
    }

    @Override
    public void run() {
        // 关闭旧的动画
        // Nulled before b(), whose end callback would otherwise make RotationEndListener restart it.
        c rotationSet = activity.rotationSet;
        activity.rotationSet = null;
        rotationSet.b();
        activity.vibrate2();
        activity.socketView.startAnimation(activity.socketUpAnim);
    }
}
