package com.pritatec.touch.dialog;

import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;

public class PagedGridLayout extends GridLayout implements PagedHost
{

    protected PagedGridLayout()
    {
        super(null);
    }

    public int getCurrentPage()
    {
        return currentPage;
    }

    @Override
    protected void onMeasure(int i, int j)
    {
        // Width is forced to exactly the smaller of the suggested minimum and the parent's size.
        // Example: 300 suggested and 480 offered gives exactly 300.
        super.onMeasure(
                android.view.View.MeasureSpec.makeMeasureSpec(
                        Math.min(getSuggestedMinimumWidth(),
                                android.view.View.MeasureSpec.getSize(i)), 0x40000000), j);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Clearing the pending runnable keeps it from running after the view is reattached.
        pendingLayout = null;
    }

    @Override
    protected void onLayout(boolean flag, int i, int j, int k, int l)
    {
        super.onLayout(flag, i, j, k, l);
        if(pendingLayout != null)
        {
            // The runnable is not cleared after it runs, so it repeats on every layout pass.
            pendingLayout.run();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        boolean flag1 = true;
        boolean flag = super.onTouchEvent(motionevent);
        // With no pages, the superclass result is returned unchanged.
        if(getPageCount() <= 0)
            return flag;
        View view = getPageView(getPageCount() - 1);
        int i = view.getBottom();
        // Touches above the bottom of the last page are consumed
        if(!(motionevent.getY() < (float)i) && !flag)
            flag = false;
        else
            flag = flag1;
        return flag;
    }

    void clearLayerType()
    {
        // Layer type 0 is LAYER_TYPE_NONE, which drops any hardware or software layer.
        setLayerType(0, null);
    }

    @Override
    public void resetLayer()
    {
        clearLayerType();
    }

    @Override
    public int getPageCount()
    {
        return getChildCount();
    }

    public View getPageView(int i)
    {
        return getChildAt(i);
    }

    protected int currentPage;
    private Runnable pendingLayout;

}
