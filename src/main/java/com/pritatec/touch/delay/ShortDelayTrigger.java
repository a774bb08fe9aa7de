/*
 * Runs a callback once, 1000 ms after schedule, by posting a runnable to the given view, and does
 * nothing if the view has no parent when it runs. schedule reuses a task that already exists,
 * keeping its callback, until cancel removes the posted runs and drops the task.
 */
package com.pritatec.touch.delay;

import android.view.View;

/**
 * this delay trigger's time interval is 1 second, 
 * if you want a trigger lasting longer like 3s, use {@link LongDelayTrigger} instead
 */
public class ShortDelayTrigger {
    private int delayMillis;
    private ShortDelayedTask task;
    private boolean dismissed;
    private View view;

    public ShortDelayTrigger(View v) {
        delayMillis = 1000;
        view = v;
    }

    public void schedule(final ShortDelayCallback callback) {
        dismissed = false;
        if (task == null)
            task = new ShortDelayedTask(callback);
        view.postDelayed(task, delayMillis);
    }

    public void cancel() {
        dismissed = false;
        if (task != null) {
            view.removeCallbacks(task);
            task = null;
        }
    }

    class ShortDelayedTask implements Runnable {

        ShortDelayCallback callback;

        public ShortDelayedTask(ShortDelayCallback cf) {
            callback = cf;
        }

        public void run() {
            // dismissed is set before the callback runs, so any other posted run of this task does
            // nothing until schedule clears the flag.
            if (view.getParent() != null && !dismissed) {
                dismissed = true;
                callback.onTrigger();
            }
        }
    }

    public static interface ShortDelayCallback {
        public void onTrigger();
    }
}
