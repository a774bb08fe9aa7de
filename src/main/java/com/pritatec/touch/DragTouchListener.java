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
        FloatView vf = owner;

        // Runs on every event before the switch. Y is clamped so the ball's top stays below the
        // status bar, e.g. statusBarHeight 50 and touchOffsetY 20 give a minimum Y of 70.
        vf.windowController.setStartX(event.getRawX());
        vf.windowController.setStartY(event.getRawY());
        if (vf.windowController.getStartY() < vf.statusBarHeight + vf.touchOffsetY) {
            vf.windowController.setStartY(vf.statusBarHeight + vf.touchOffsetY);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                vf.dockController.dragging = true;

                v.getLocationOnScreen(vf.location);
                vf.touchX = vf.location[0];
                vf.touchY = vf.location[1];

                // Computed from the already clamped Y and the previous offset.
                vf.touchOffsetY = (int) (vf.windowController.getStartY() - vf.touchY);

                // 关闭定时器
                vf.positionHelper.cancel();
                vf.edgeHelper.cancel();
                vf.dockController.dock();

                vf.windowController.setOffsetX(event.getX());
                vf.windowController.setOffsetY(event.getY() + vf.getHeight()/2);
                vf.downTime = System.currentTimeMillis();

                break;
            case MotionEvent.ACTION_MOVE:
                vf.windowController.moveView(vf.containerView, vf.windowController.getStartX(),
                        vf.windowController.getStartY());
                break;
            case MotionEvent.ACTION_UP:
                vf.dockController.dragging = false;
                vf.dockController.updateIcon(false);

                vf.windowController.setOffsetX(0.0f);
                vf.windowController.setOffsetY(0.0f);

                vf.positionHelper.schedule(vf.positionCallback);
                vf.edgeHelper.schedule(vf.dockController.touchListener);

                // Snaps to the edge only in half mode; the position is saved either way.
                if (AppPrefs.isFloatHalf(vf.getContext())) {
                    vf.windowController.snapToEdge(vf.containerView, vf.windowController.getStartX());
                }

                // 保存位置
                vf.windowController.savePosition();
                break;
        }

        // Every event reaches the detector after drag handling. Returning true keeps the full
        // gesture stream.
        vf.gestureDetector.onTouchEvent(event);
        return true;
    }
}
