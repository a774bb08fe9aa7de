package com.pritatec.touch;

import com.b.a.a;

class RotationEndListener implements a.a_2 {
    final AnimActivity activity;

    RotationEndListener(AnimActivity anAct) {
        activity = anAct;
    }

    @Override
    public void a(a  animation) {
    }

    @Override
    public void b(a  animation) {
    }

    @Override
    public void c(a  animation) {
        // The null check lets DelayedAnimStarter and onDestroy end this loop by clearing
        // rotationSet.
        if (activity.rotationSet != null) {
            activity.rotationSet.a();
        }
    }

    @Override
    public void d(a  animation) {
    }
}
