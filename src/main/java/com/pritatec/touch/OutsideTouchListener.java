/*
 * Collapses the expanded panel when a touch lands outside its content area; touches inside the
 * area do nothing here, and every touch is consumed.
 */
package com.pritatec.touch;

import android.view.MotionEvent;
import android.view.View;

import com.pritatec.touch.util.AndroidUtils;

class OutsideTouchListener implements View.OnTouchListener {
    final FloatView owner;

    OutsideTouchListener(FloatView floatView){
        owner=floatView;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!AndroidUtils.isTouchInsideView(owner.rightLayout, event)) {
            owner.show();
        }

        // 拦截任何事件
        return true;
    }
}
