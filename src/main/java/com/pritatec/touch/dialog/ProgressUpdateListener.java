/*
 * Turns the animated value of a ValueAnimator into the start and sweep angles of a
 * CircularProgressView, then redraws it. Below the threshold given at construction, only the sweep
 * grows. Above it, the start angle moves forward while the arc keeps a fixed length. Past 360 the
 * arc shrinks.
 */
package com.pritatec.touch.dialog;

import android.animation.ValueAnimator;

class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final CircularProgressView view;

    /**
     * This threshold is compared against the animated value, not an angle of the view. Below it,
     * view.startAngle is left unchanged.
     */
    private final float startAngle;

    ProgressUpdateListener(CircularProgressView circularProgressView, float f) {
        view = circularProgressView;
        startAngle = f;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float f = (Float) animation.getAnimatedValue();
        if (f > startAngle) {
            // Worked example with a threshold of 180: a value of 270 gives start 0 and sweep 270 -
            // 0 - 90 = 180, and a value of 300 gives start 30 and again sweep 180. The sweep stays
            // equal to the threshold while the value is at most 360. At 400 the start is 130 and
            // the sweep is 360 - 130 - 90 = 140, and the start stops at 270.
            view.startAngle = (f - startAngle) + -90F;
            if (view.startAngle > 270F)
                view.startAngle = 270F;
            if (f > 360F)
                view.sweepAngle = (360F - view.startAngle) + -90F;
            else if (f > startAngle)
                view.sweepAngle = (f - view.startAngle) + -90F;
            else
                view.sweepAngle = f;
            if (view.sweepAngle > 360F)
                view.sweepAngle = 360F;
        } else {
            view.sweepAngle = f;
        }
        // Requests a redraw so the new angles are painted.
        view.invalidate();
    }
}
