/*
 * Scrolls the DragGridView while a dragged item is held near its top or bottom edge, re-posting
 * itself every 25 ms. Example: a height of 1000 gives zones below 200 and above 800. A touchY of
 * 850 scrolls 20 pixels down per run, and a touchY of 500 stops the scrolling.
 */
package com.pritatec.touch.ui;

class AutoScrollRunnable implements Runnable {

    final DragGridView gridView;

    AutoScrollRunnable(DragGridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public void run() {
        if (gridView.getFirstVisiblePosition() == 0
                || gridView.getLastVisiblePosition() == (gridView.getCount() - 1)) {
            gridView.handler.removeCallbacks(gridView.autoScrollRunnable);
        }

        int speed = 0;
        if (gridView.touchY > gridView.bottomScrollZone) {
            speed = 20;
            gridView.handler.postDelayed(gridView.autoScrollRunnable, 25);
        } else if (gridView.touchY < gridView.topScrollZone) {
            speed = -20;
            gridView.handler.postDelayed(gridView.autoScrollRunnable, 25);
        } else {
            speed = 0;
            gridView.handler.removeCallbacks(gridView.autoScrollRunnable);
        }

        gridView.smoothScrollBy(speed, 10);
    }

}
