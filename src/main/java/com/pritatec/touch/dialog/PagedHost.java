package com.pritatec.touch.dialog;

/**
 * PagedGridLayout implements this, and its page count is its child count.
 */
interface PagedHost {
    /**
     * Returns the number of pages.
     */
    public int getPageCount();

    /**
     * Clears the layer type.
     */
    void resetLayer();
}
