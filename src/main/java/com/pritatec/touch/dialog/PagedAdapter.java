package com.pritatec.touch.dialog;

import android.view.View;
import android.view.ViewGroup;

/**
 * Subclasses must implement both createPageView overloads and getCount.
 */
public abstract class PagedAdapter
{
    public abstract View createPageView(PagedView pagedview, int i);

    public abstract View createPageView(ViewGroup viewgroup, int i);

    public abstract int getCount();

    public PagedAdapter()
    {
    }
}
