/*
 * Handles the switcher's short-delay trigger. When the switcher is neither locked nor dragging, it
 * clears both bound flags if notification access is off. If half mode is on, it also snaps the
 * window to the nearer edge, marks it docked and draws the side-facing icon.
 */
package com.pritatec.touch;

import android.os.Build;
import android.view.View;

import com.pritatec.touch.delay.ShortDelayTrigger;
import com.pritatec.touch.util.AndroidUtils;
import com.pritatec.touch.util.AppPrefs;

class SwitcherTouchListener implements ShortDelayTrigger.ShortDelayCallback {
    final FloatSwitcherView owner;

    SwitcherTouchListener(FloatSwitcherView switcher) {
        owner = switcher;
    }

    @Override
    public void onTrigger() {
        if (owner.locked == false &&  owner.dragging == false) {
            // Ordinary bubble, Switch to half mode
            if (Build.VERSION.SDK_INT >= 18) {
                // 判断通知服务是否创建
                if (!AndroidUtils.isNotificationListenerEnabled(owner.context)) {
                    owner.hasWeixin = false;
                    owner.hasQq = false;
                }
            }
            if(AppPrefs.isFloatHalf(owner.context)) {
                // The side is judged from the window's current x, the same value snapToEdge uses,
                // so the icon matches the edge the window snaps to.
                boolean isLeft = owner.floatWindow.isLeftSide(owner.floatWindow.getViewX());
                owner.floatWindow.snapToEdge(owner.containerView, owner.floatWindow.getViewX());
                owner.docked = true;
                try {
                    owner.showIconForSide(isLeft);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
