package com.pritatec.touch;

import com.b.a.a;
import com.b.a.c;

class SparksAnimListener implements a.a_2 {
    private final c sequence;
    final AnimActivity activity;

    SparksAnimListener(AnimActivity anAct, c outAnimSet) {
        activity = anAct;
        this.sequence = outAnimSet;
    }

    @Override
    public void a(a  animation) {
    }

    @Override
    public void b(a  animation) {
    }

    @Override
    public void c(a  animation) {
        // Callback c on the fade-in set triggers the fade-out and drift set held in sequence.
        sequence.a();
    }

    @Override
    public void d(a  animation) {
    }
}
