package com.pritatec.touch.util;

import android.view.View;

/**
 * Only c does work: it hands the view to DrawableUtils.onPressAnimationEnd. The other callbacks
 * are empty.
 */
class ClickAnimationListener implements com.b.a.a.a_2 {

    private final View view;

    ClickAnimationListener(View view) {
        this.view = view;
    }

    @Override
    public void a(com.b.a.a animation) {
    }

    @Override
    public void b(com.b.a.a animation) {
    }

    @Override
    public void c(com.b.a.a animation) {
    	DrawableUtils.onPressAnimationEnd(view);
    }

    @Override          
    public void d(com.b.a.a animation) {
    }    
}
