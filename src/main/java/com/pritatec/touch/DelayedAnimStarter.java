package com.pritatec.touch;

class DelayedAnimStarter implements Runnable {
    final AnimActivity activity;

    DelayedAnimStarter(AnimActivity anAct) {
        activity = anAct;
    }

    @Override
    public void run() {
        // 关闭旧的动画
        activity.rotationSet.b();
        // Nulled after b() so RotationEndListener stops calling a() on it.
        activity.rotationSet = null;
        activity.vibrate2();
        activity.socketView.startAnimation(activity.socketUpAnim);
    }
}
