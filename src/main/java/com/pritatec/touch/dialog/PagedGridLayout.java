/*
 * GridLayout whose direct children are its pages. The page count and the page views come straight
 * from the child list. Measuring caps the width at the view's suggested minimum width. Touch
 * handling consumes touches above the bottom of the last page. A pending Runnable, if one is held,
 * runs after every layout pass until the view is detached.
 */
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
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Forces an exact width equal to the smaller of the suggested minimum and the offered
        // size. For a minimum of 600 and a spec of 800, children are measured against exactly 600.
        // The height spec passes through unchanged.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(
                        Math.min(getSuggestedMinimumWidth(),
                                MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Clearing it on detach stops the Runnable from running on any later layout.
        pendingLayout = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // The Runnable is not cleared after it runs, so it runs again on each layout.
        if(pendingLayout != null)
        {
            pendingLayout.run();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean handled = super.onTouchEvent(event);
        // With no pages there is nothing to compare against, so the result of super.onTouchEvent
        // is returned as is.
        if(getPageCount() <= 0)
            return handled;
        View lastPage = getPageView(getPageCount() - 1);
        int lastPageBottom = lastPage.getBottom();
        // Touches above the bottom of the last page are consumed
        if(!(event.getY() < lastPageBottom) && !handled)
            handled = false;
        else
            handled = true;
        return handled;
    }

    void clearLayerType()
    {
        // This drops any hardware or software layer.
        setLayerType(LAYER_TYPE_NONE, null);
    }

    @Override
    public void resetLayer()
    {
        clearLayerType();
    }

    @Override
    public int getPageCount()
    {
        // Page index equals child index, so getPageView(i) is getChildAt(i).
        return getChildCount();
    }

    public View getPageView(int index)
    {
        return getChildAt(index);
    }

    protected int currentPage;
    private Runnable pendingLayout;

}
