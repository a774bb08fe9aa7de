package com.pritatec.touch.dialog;

import com.b.a.a;
import com.b.a.b;

/**
 * Restarts the view on every call to c, unless d has been called before it.
 */
class ProgressAnimatorListener extends b {
    boolean cancelled;
    final CircularProgressView view;

    ProgressAnimatorListener(CircularProgressView circularprogressview) {
        super();
        cancelled = false;
        view = circularprogressview;
    }

    @Override
    public void d(a a1) {
        // This flag is never reset, so after d no later call to c restarts the view.
        cancelled = true;
    }

    @Override
    public void c(a a1) {
        if (!cancelled) {
            view.restart();
        }
    }
}
