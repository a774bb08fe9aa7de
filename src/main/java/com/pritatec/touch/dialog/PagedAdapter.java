package com.pritatec.touch.dialog;

import android.view.View;
import android.view.ViewGroup;

/**
 * Subclasses make each page (createPageView), each item (createItemView) and give the count.
 */
public abstract class PagedAdapter
{
    public abstract View createPageView(PagedView pagedView, int page);

    public abstract View createItemView(ViewGroup parent, int position);

    public abstract int getCount();

    public PagedAdapter()
    {
    }
}
