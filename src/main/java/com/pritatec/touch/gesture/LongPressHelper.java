/*
 * Tracks one view's pending long-press check and whether the long press has already fired.
 */
package com.pritatec.touch.gesture;

import android.view.View;

public class LongPressHelper {

    public static int longPressTimeout = 800;

    private View view;
    /**
     * 检查长按标记，在执行完长按命令后不在标记
     */
    private boolean pressed;

    private LongPressChecker pendingCheck;

    /**
     * Resets the fired flag and removes a pending check from the view's queue, if there is one.
     */
    public void cancel() {
        pressed = false;
        if (pendingCheck != null) {
            view.removeCallbacks(pendingCheck);
            pendingCheck = null;
        }
    }

    class LongPressChecker implements Runnable {
        @Override
        public void run() {
            // Fires only while the view is attached and no long press has fired yet; the flag is
            // set only when performLongClick reports it handled the click.
            if (!(view.getParent() == null || pressed)) {
                try {
                    if (view.performLongClick()) {
                        view.setPressed(false);
                        pressed = true;
                    }
                } catch (Exception e) {
                    // performLongClick 抛出的异常直接忽略
                }

            }
        }
    }
}
