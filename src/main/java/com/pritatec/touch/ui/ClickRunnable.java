/*
 * Reports a tap on the item at dragPosition to the drag listener, then cancels the pending long
 * press so no drag starts.
 */
package com.pritatec.touch.ui;

class ClickRunnable implements Runnable {

    final DragGridView gridView;

    ClickRunnable(DragGridView view) {
        gridView = view;
    }

    @Override
    public void run() {
        if (gridView.listener != null) {
            gridView.listener.onItemClick(gridView.dragPosition);
        }
        gridView.handler.removeCallbacks(gridView.longPressRunnable);
    }
}
