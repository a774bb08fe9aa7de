/*
 * Stand-in for the animation library's listener adapter (com.b.a.b): a.a_2 with empty callbacks,
 * so that subclasses override only the ones they need.
 */
package com.b.a;

public class b implements a.a_2 {

    @Override
    public void a(a animation) {
    }

    @Override
    public void b(a animation) {
    }

    @Override
    public void c(a animation) {
    }

    @Override
    public void d(a animation) {
    }
}
