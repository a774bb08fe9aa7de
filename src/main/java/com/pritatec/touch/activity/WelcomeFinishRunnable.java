/*
 * Runs startFloatSetting on the welcome activity it holds and then finishes that activity, in that
 * order.
 */
package com.pritatec.touch.activity;

class WelcomeFinishRunnable implements Runnable {

        final WelcomeActivity activity;

        WelcomeFinishRunnable(WelcomeActivity welcomeActivity) {
            this.activity = welcomeActivity;
        }

        public void run() {
            activity.startFloatSetting();
            activity.finish();
        }
    }
