/*
 * Stand-in for the animation library's property animator (com.b.a.l): a thin adapter over
 * android.animation.ObjectAnimator.
 */
package com.b.a;

import android.animation.ObjectAnimator;

public class l extends a {

    private l(ObjectAnimator animator) {
        super(animator);
    }

    public static l a(Object target, String property, float... values) {
        return new l(ObjectAnimator.ofFloat(target, property, values));
    }

    /** Sets the duration. */
    public l b(long duration) {
        animator.setDuration(duration);
        return this;
    }
}
