/*
 * Builds the pages of a PagedView from a PagedAdapter. loadPages clears the children and, if the
 * view has no width yet, defers itself to the first layout. It then asks the adapter for each page
 * view and fills it with item views. Columns, rows and adapter are read only when loadPages runs,
 * so later changes take effect on the next load.
 */
package com.pritatec.touch.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * Pages of items from a PagedAdapter: each page is the adapter's page view holding up to
 * columns x rows of its item views, in order.
 */
public class CustomizePageView extends PagedView {

    /**
     * Items per page are pageColumns * pageRows, 16 with these defaults.
     */
    private int pageColumns = 4;
    private int pageRows = 4;
    private PagedAdapter adapter;

    public CustomizePageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public void setPageColumns(int columns) {
        pageColumns = columns;
    }

    public void setPageRows(int rows) {
        pageRows = rows;
    }

    public void setPageAdapter(PagedAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void loadContent() {
        loadPages();
    }

    public void loadPages() {
        // Old pages go first, so a reload never stacks pages; with no adapter the view stays
        // empty.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        if (getWidth() == 0) {
            // The adapter sizes the cells from the laid-out dialog, so the pages wait for layout.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed before reloading, so each registration fires once; the nested
                    // loadPages then sees a nonzero width and builds.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    loadPages();
                }
            });
            return;
        }
        int perPage = pageColumns * pageRows;
        int count = adapter.getCount();
        // Pages round up and never drop below one: 17 items at 16 per page give (17+15)/16 = 2
        // pages, and 0 items still give one empty page view.
        int pages = Math.max(1, (count + perPage - 1) / perPage);
        for (int p = 0; p < pages; p++) {
            ViewGroup page = (ViewGroup) adapter.createPageView(this, p);
            // Page p holds items from p*perPage up to min(count, (p+1)*perPage), exclusive; for 17
            // items, page 1 holds item 16 alone.
            for (int i = p * perPage; i < Math.min(count, (p + 1) * perPage); i++) {
                page.addView(adapter.createItemView(page, i));
            }
            addView(page);
        }
        // Every load starts on the first page, reported as not chosen by the user.
        setCurrentPage(0, false);
    }

    @Override
    public void onPageSelected(int page, boolean fromUser) {
    }
}
