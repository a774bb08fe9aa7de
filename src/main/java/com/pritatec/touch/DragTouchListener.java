/*
 * Turns touches on the ball into drags. Each event first clamps the finger's raw position. DOWN
 * pauses the fade and edge timers and docks the ball, MOVE moves its window, and UP restarts the
 * timers, may snap to the edge and saves the place. Every event is then handed to the owner's
 * gesture detector, so taps, double taps and long presses are found in the same stream.
 */
package com.pritatec.touch;

import android.view.MotionEvent;
import android.view.View;

import com.pritatec.touch.util.AppPrefs;

class DragTouchListener implements View.OnTouchListener {
    final FloatView owner;

    DragTouchListener(FloatView floatView){
        owner=floatView;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {// 拖动事件

        // The clamp keeps the finger's Y at least the status-bar height plus the offset from the
        // previous press. For example, with a 50-pixel bar and an offset of 20, a raw Y of 40
        // becomes 70.
        owner.windowController.setStartX(event.getRawX());
        owner.windowController.setStartY(event.getRawY());
        if (owner.windowController.getStartY() < owner.statusBarHeight + owner.touchOffsetY) {
            owner.windowController.setStartY(owner.statusBarHeight + owner.touchOffsetY);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                owner.dockController.dragging = true;

                v.getLocationOnScreen(owner.location);
                owner.touchX = owner.location[0];
                owner.touchY = owner.location[1];

                // Distance from the ball's top to the finger, which later events reuse for the
                // clamp.
                owner.touchOffsetY = (int) (owner.windowController.getStartY() - owner.touchY);

                // 关闭定时器
                owner.positionHelper.cancel();
                owner.edgeHelper.cancel();
                owner.dockController.dock();

                owner.windowController.setOffsetX(event.getX());
                owner.windowController.setOffsetY(event.getY() + owner.getHeight()/2);
                owner.downTime = System.currentTimeMillis();

                break;
            case MotionEvent.ACTION_MOVE:
                owner.windowController.moveView(owner.containerView, owner.windowController.getStartX(),
                        owner.windowController.getStartY());
                break;
            case MotionEvent.ACTION_UP:
                owner.dockController.dragging = false;
                owner.dockController.updateIcon(false);

                owner.windowController.setOffsetX(0.0f);
                owner.windowController.setOffsetY(0.0f);

                // Both timers restart only on release, so fading and edge handling wait for the
                // ball to come to rest.
                owner.positionHelper.schedule(owner.positionCallback);
                owner.edgeHelper.schedule(owner.dockController.touchListener);

                if (AppPrefs.isFloatHalf(owner.getContext())) {
                    owner.windowController.snapToEdge(owner.containerView, owner.windowController.getStartX());
                }

                // 保存位置
                owner.windowController.savePosition();
                break;
        }

        owner.gestureDetector.onTouchEvent(event);
        return true;
    }
}
