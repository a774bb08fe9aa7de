/*
 * Contract a DragGridView adapter must meet to reorder items during a drag and hide the dragged
 * one.
 */
package com.pritatec.touch.ui;

public interface DragGridAdapter {

    /**
     * 交换两个item的位置，主要用于Gridview的item拖放时用
     *
     * @param oldPosition 所交换的Item原先的位置
     * @param newPosition 所交换的Item目前的新位置
     */
    void moveItem(int oldPosition, int newPosition);

    void setHiddenPosition(int position);
}
