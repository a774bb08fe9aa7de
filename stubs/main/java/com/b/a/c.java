/*
 * Stand-in for the animation library's animator set (com.b.a.c): a thin adapter over
 * android.animation.AnimatorSet. a(x) starts a play builder whose a(y) plays y with x and whose
 * b(y) plays x before y.
 */
package com.b.a;

import android.animation.Animator;
import android.animation.AnimatorSet;

import java.util.ArrayList;
import java.util.Collection;

public class c extends a {

    public c() {
        super(new AnimatorSet());
    }

    private AnimatorSet set() {
        return (AnimatorSet) animator;
    }

    public Builder a(a anim) {
        return new Builder(set().play(anim.animator));
    }

    /** Plays all together. */
    public void a(a... items) {
        set().playTogether(unwrap(java.util.Arrays.asList(items)));
    }

    /** Plays all together. */
    public void a(Collection<a> items) {
        set().playTogether(unwrap(items));
    }

    /** Sets the duration of every child. */
    public c c(long duration) {
        set().setDuration(duration);
        return this;
    }

    private static Collection<Animator> unwrap(Collection<a> items) {
        ArrayList<Animator> list = new ArrayList<>();
        for (a item : items) {
            list.add(item.animator);
        }
        return list;
    }

    public static class Builder {
        private final AnimatorSet.Builder builder;

        Builder(AnimatorSet.Builder builder) {
            this.builder = builder;
        }

        /** Plays anim together with the builder's first animator. */
        public Builder a(a anim) {
            builder.with(anim.animator);
            return this;
        }

        /** Plays anim after the builder's first animator. */
        public Builder b(a anim) {
            builder.before(anim.animator);
            return this;
        }
    }
}
