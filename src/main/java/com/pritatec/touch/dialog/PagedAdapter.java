package com.pritatec.touch.dialog;

import android.view.View;
import android.view.ViewGroup;

/**
 * Subclasses make each page (createPageView), each item (createItemView) and give the count.
 */
public abstract class PagedAdapter
{
    public abstract View createPageView(PagedView pagedview, int i);

    public abstract View createItemView(ViewGroup viewgroup, int i);

    public abstract int getCount();

    public PagedAdapter()
    {
    }
}
