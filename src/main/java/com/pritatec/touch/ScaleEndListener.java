package com.pritatec.touch;

import com.b.a.a;

class ScaleEndListener implements a.a_2 {
    final AnimActivity activity;

    ScaleEndListener(AnimActivity anAct) {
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
        // onDestroy clears scaleSet, and this check keeps the listener from calling a() on null
        // afterwards.
        if (activity.scaleSet != null) {
            activity.scaleSet.a();
        }
    }

    @Override
    public void d(a  animation) {
    }
}
