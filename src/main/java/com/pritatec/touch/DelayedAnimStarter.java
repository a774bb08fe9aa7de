package com.pritatec.touch;

import android.animation.AnimatorSet;

class DelayedAnimStarter implements Runnable {
    final AnimActivity activity;

    DelayedAnimStarter(AnimActivity animActivity) {
        activity = animActivity;
    }

    @Override
    public void run() {
        // 关闭旧的动画
        // Nulled before cancel(), whose end callback would otherwise make RotationEndListener restart it.
        AnimatorSet rotationSet = activity.rotationSet;
        activity.rotationSet = null;
        rotationSet.cancel();
        activity.vibrate();
        activity.socketView.startAnimation(activity.socketUpAnim);
    }
}
