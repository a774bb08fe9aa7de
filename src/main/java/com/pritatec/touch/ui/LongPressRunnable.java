/*
 * Starts a drag once the long-press delay passes. It notifies the listener, vibrates, hides the
 * pressed cell and shows its down snapshot floating exactly over it. Needs downChild and
 * dragBitmap set on down.
 */
package com.pritatec.touch.ui;

import android.view.View;

class LongPressRunnable implements Runnable {
    final DragGridView gridView;

    LongPressRunnable(DragGridView dragtoplayout) {
        gridView = dragtoplayout;
    }

    @Override
    public void run() {
        if (gridView.listener != null) {
            gridView.listener.onDragStart();
        }

        gridView.dragging = true;
        gridView.vibrator.vibrate(50);
        gridView.downChild.setVisibility(View.INVISIBLE);
        gridView.showDragImage(gridView.dragBitmap, gridView.downX, gridView.downY);
    }
}
