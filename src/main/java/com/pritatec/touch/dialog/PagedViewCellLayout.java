/*
 * Grid page that sizes every child to one cell and fills rows left to right. The column count is
 * the layout width divided by the cell width, at least one. Cells start as 88 dp squares;
 * setCellSize replaces them, taking effect when the page is next measured.
 */
package com.pritatec.touch.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * One page of a grid: children in rows of cells of the set size, as many per row as fit.
 */
public class PagedViewCellLayout extends ViewGroup {

    private int cellWidth;
    private int cellHeight;

    public PagedViewCellLayout(Context context) {
        super(context);
        // 88 dp in pixels; at density 2.0 that is 176.
        cellHeight = (int) (88 * context.getResources().getDisplayMetrics().density);
        cellWidth = cellHeight;
    }

    public void setCellSize(int width, int height) {
        cellWidth = width;
        cellHeight = height;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    private int columns(int width) {
        // Whole cells only: width 700 with cells of 176 gives 3 columns, and a zero cell width or
        // a view narrower than one cell gives one.
        return cellWidth > 0 ? Math.max(1, width / cellWidth) : 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        // Rows round up: 7 children in 3 columns need 3 rows, so the wanted height is 3 *
        // cellHeight, then limited by the parent's spec.
        int rows = (getChildCount() + columns(width) - 1) / columns(width);
        setMeasuredDimension(width, resolveSize(rows * cellHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = columns(r - l);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i sits at column i % columns and row i / columns; with 3 columns, child 4 is
            // at column 1, row 1.
            int left = (i % columns) * cellWidth;
            int top = (i / columns) * cellHeight;
            child.layout(left, top, left + cellWidth, top + cellHeight);
        }
    }
}
