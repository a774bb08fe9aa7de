/*
 * Stand-in for the animation library's value animator (com.b.a.ad): a thin adapter over
 * android.animation.ValueAnimator.
 */
package com.b.a;

import android.animation.ValueAnimator;

public class ad extends a {

    /** Update listener. */
    public interface b {
        void a(ad animation);
    }

    private ad(ValueAnimator animator) {
        super(animator);
    }

    private ValueAnimator value() {
        return (ValueAnimator) animator;
    }

    public static ad b(int... values) {
        return new ad(ValueAnimator.ofInt(values));
    }

    public static ad b(float... values) {
        return new ad(ValueAnimator.ofFloat(values));
    }

    /** Sets the duration. */
    public ad c(long duration) {
        animator.setDuration(duration);
        return this;
    }

    /** Sets the start delay. */
    public void e(long delay) {
        animator.setStartDelay(delay);
    }

    public void a(final b listener) {
        value().addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.a(ad.this);
            }
        });
    }

    /** The animated value. */
    public Object k() {
        return value().getAnimatedValue();
    }
}
