/*
 * Runs a callback once, 3000 ms after schedule, by posting a runnable to the given view, and skips
 * it if the view has no parent by then. The task object is kept until cancel removes it, so while
 * one exists a callback passed to a later schedule call is ignored.
 */
package com.pritatec.touch.delay;

import android.view.View;

/**
 * this delay trigger's time interval is 3 seconds; for a shorter
 * interval of 1s, use {@link ShortDelayTrigger} instead
 */
public class LongDelayTrigger {
    private int delayMillis;
    private DelayedTask task;
    private boolean dismissed;
    private View view;

    public LongDelayTrigger(View v) {
        delayMillis = 3000;
        view = v;
    }

    public void schedule(final LongDelayCallback callback) {
        dismissed = false;
        if (task == null)
            task = new DelayedTask(callback);
        view.postDelayed(task, delayMillis);
    }

    public void cancel() {
        dismissed = false;
        if (task != null) {
            view.removeCallbacks(task);
            task = null;
        }
    }

    class DelayedTask implements Runnable {

        LongDelayCallback callback;

        public DelayedTask(LongDelayCallback cf) {
            callback = cf;
        }

        public void run() {
            // dismissed lets the callback fire at most once per schedule call, even if the same
            // task was posted several times.
            if (view.getParent() != null && !dismissed) {
                dismissed = true;
                callback.onTrigger();
            }
        }
    }

    public static interface LongDelayCallback {
        public void onTrigger();
    }
}
