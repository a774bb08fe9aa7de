/*
 * Handles keys on the expanded panel. Back while the panel is locked open collapses it to the ball
 * and consumes the key; any other case returns false, so the key passes on.
 */
package com.pritatec.touch;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {
    final FloatView owner;

    BackKeyListener(FloatView floatView){
        owner=floatView;

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (owner.dockController.isLocked()) {
                    owner.show();
                    return true;
                }
                break;
        }
        return false;
    }
}
