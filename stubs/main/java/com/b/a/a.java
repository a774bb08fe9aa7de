/*
 * Stand-in for the animation library that the app ships under scrambled names (com.b.a): a thin
 * adapter over the framework's android.animation.Animator. Each member keeps the meaning its
 * callers give it.
 */
package com.b.a;

import android.animation.Animator;
import android.animation.TimeInterpolator;

public abstract class a {

    /** Listener: a = start, b = repeat, c = end, d = cancel. */
    public interface a_2 {
        void a(a animation);

        void b(a animation);

        void c(a animation);

        void d(a animation);
    }

    final Animator animator;

    a(Animator animator) {
        this.animator = animator;
    }

    /** Starts. */
    public void a() {
        animator.start();
    }

    /** Cancels. */
    public void b() {
        animator.cancel();
    }

    /** Whether it runs. */
    public boolean c() {
        return animator.isRunning();
    }

    public void a(TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    public void a(final a_2 listener) {
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                listener.a(a.this);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                listener.b(a.this);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.c(a.this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                listener.d(a.this);
            }
        });
    }
}
